/*
 * A row describing one web module: its name, logo, address, placement, audience, menu type,
 * visibility and permission code. Each field is a private String with a getter and setter that
 * only read or write it. The codes listed in the field comments are held as text, so callers
 * compare them as strings such as "0" and "1", not as numbers. No range is enforced.
 */
package melrator.xzd.ihere.com.Bean;

public class WebUrlBean {
	/**
	 * The only camelCase field here; its accessors follow the same camelCase spelling.
	 */
	private String modulePlaceChild;//类别
	private String module_object;//家长、老师、大众
	private String text_closed;//点击直接进入此网页
	private String module_type;//网页模块类型：0-无菜单、1-有菜单
	private String module_name;//网页模块名字
	/**
	 * Any string is accepted; a value outside the listed codes is stored unchanged.
	 */
	private String module_place;//网页模块位置：0-homepage、1-xiaoading、2-moban1、3-moban2、4-moban3、5-xzd
	private String module_logo;//网页模块logo
	private String module_url;//网页模块url
	private String module_quxian;//0-private、1-public
	/**
	 * Stored as given; this class never checks it.
	 */
	private String auth_code;//权限

	public String getAuth_code() {
		return auth_code;
	}

	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}

	public String getModulePlaceChild() {
		return modulePlaceChild;
	}

	public void setModulePlaceChild(String modulePlaceChild) {
		this.modulePlaceChild = modulePlaceChild;
	}

	public String getModule_object() {
		return module_object;
	}

	public void setModule_object(String module_object) {
		this.module_object = module_object;
	}

	public String getText_closed() {
		return text_closed;
	}

	public void setText_closed(String text_closed) {
		this.text_closed = text_closed;
	}

	public String getModule_quxian() {
		return module_quxian;
	}

	public void setModule_quxian(String module_quxian) {
		this.module_quxian = module_quxian;
	}

	public String getModule_name() {
		return module_name;
	}
	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}
	public String getModule_type() {
		return module_type;
	}
	public void setModule_type(String module_type) {
		this.module_type = module_type;
	}
	public String getModule_place() {
		return module_place;
	}
	public void setModule_place(String module_place) {
		this.module_place = module_place;
	}
	public String getModule_logo() {
		return module_logo;
	}
	public void setModule_logo(String module_logo) {
		this.module_logo = module_logo;
	}

	public String getModule_url() {
		return module_url;
	}

	public void setModule_url(String module_url) {
		this.module_url = module_url;
	}
}
