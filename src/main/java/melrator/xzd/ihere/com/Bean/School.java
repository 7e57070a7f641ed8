package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class School implements Serializable {
	/**
	 * Serialization id fixed at 1; changing it breaks reading stored instances.
	 */
	private static final long serialVersionUID = 1L;
	String school_id, school_name, user_type_id, school_type, logo, welcom_logo,
			about_logo, copy_right, about_content;

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getUser_type_id() {
		return user_type_id;
	}

	public void setUser_type_id(String user_type_id) {
		this.user_type_id = user_type_id;
	}

	public String getSchool_type() {
		return school_type;
	}

	public void setSchool_type(String school_type) {
		this.school_type = school_type;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getWelcom_logo() {
		return welcom_logo;
	}

	public void setWelcom_logo(String welcom_logo) {
		this.welcom_logo = welcom_logo;
	}

	public String getAbout_logo() {
		return about_logo;
	}

	public void setAbout_logo(String about_logo) {
		this.about_logo = about_logo;
	}

	public String getCopy_right() {
		return copy_right;
	} 

	public void setCopy_right(String copy_right) {
		this.copy_right = copy_right;
	}

	public String getAbout_content() {
		return about_content;
	}

	public void setAbout_content(String about_content) {
		this.about_content = about_content;
	}

	/**
	 * Concatenates the fields as unquoted keys with single-quoted values, which is not standard
	 * JSON. Values go in unescaped, and a null field prints as the word null: with only school_id
	 * "7" set, the output begins {school_id:'7', school_name:'null', ...
	 */
	@Override
	public String toString() {
		return "{school_id:'" + school_id + "', school_name:'" + school_name
				+ "', user_type_id:'" + user_type_id + "', school_type:'"
				+ school_type + "', logo:'" + logo + "', welcom_logo:'"
				+ welcom_logo + "', about_logo:'" + about_logo
				+ "', copy_right:'" + copy_right + "', about_content:'"
				+ about_content + "'}";
	}
}
