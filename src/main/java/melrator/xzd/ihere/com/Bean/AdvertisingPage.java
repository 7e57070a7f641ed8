/*
 * Holds one configurable module entry as plain strings with paired getters and setters and no
 * other logic. It implements Serializable, so an instance can be written out or passed wherever a
 * serializable object is required.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * a field changes it, and forms serialized before the change no longer read back.
 */
public class AdvertisingPage implements Serializable {

    /**
     * 模块名称
     */
    String module_name;
    /**
     * 模块类型
     */
    String module_type;
    /**
     * 模块位置
     */
    String module_place;
    /**
     * 模块图标
     */
    String module_logo;
    /**
     * 模块地址
     */
    String module_url;
    /**
     * 适用对象
     */
    String module_object;
    /**
     * 授权码
     */
    String auth_code;

    /**
     * 关闭保存的内容
     */
    String text_closed;

    /**
     * Each accessor reads or replaces one field with no checks, so null and empty strings pass
     * through as given; the fields are package-private, so classes in this package can also use
     * them directly.
     */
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

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }
}
