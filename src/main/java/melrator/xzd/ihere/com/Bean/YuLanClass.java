/*
 * Holds a subject string with three int flags, each starting at 0. Setters accept any int, so
 * nothing limits the flags to 0 or 1.
 */
package melrator.xzd.ihere.com.Bean;

public class YuLanClass {

	String kemu;
	int isCheck=0;
	int isClass=0;
	int isGrade=0;
	public String getKemu() {
		return kemu;
	}
	public void setKemu(String kemu) {
		this.kemu = kemu;
	}
	public int getIsCheck() {
		return isCheck;
	}
	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}
	public int getIsClass() {
		return isClass;
	}
	public void setIsClass(int isClass) {
		this.isClass = isClass;
	}
	public int getIsGrade() {
		return isGrade;
	}
	public void setIsGrade(int isGrade) {
		this.isGrade = isGrade;
	}
	
}
