/*
 * Holds one record of left and right vision, height, weight and the school year and term it
 * belongs to, all kept as strings and never parsed; clone gives a field-by-field copy.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Eyes implements Serializable,Cloneable{
	/**
	 * 	关于眼睛的字段
	 */
	private static final long serialVersionUID = 6287107884460586166L;
	String left_vision;
	String right_vision;
	String height;
	String weight;
	String school_year;
	String school_term;

	@Override
	public Object clone()
	{
			Eyes o = null;
	        try{
	            // Succeeds because the class implements Cloneable, so in practice the catch branch
	            // is not reached. The copy is shallow, but every field is an immutable String, so
	            // changing a field on the copy leaves the source unchanged.
	            o = (Eyes)super.clone();
	        }catch(CloneNotSupportedException e){
	            e.printStackTrace();
	        }
	        return o;
	    }

	public String getLeft_vision() {
		return left_vision;
	}

	public void setLeft_vision(String left_vision) {
		this.left_vision = left_vision;
	}

	public String getRight_vision() {
		return right_vision;
	}

	public void setRight_vision(String right_vision) {
		this.right_vision = right_vision;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getSchool_year() {
		return school_year;
	}

	public void setSchool_year(String school_year) {
		this.school_year = school_year;
	}

	public String getSchool_term() {
		return school_term;
	}

	public void setSchool_term(String school_term) {
		this.school_term = school_term;
	}
	
	
}
