/*
 * Holds a titled group of departments: a title string plus a list of Department objects, with
 * plain getters and setters and no checks.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import java.util.List;

public class DepartmentGroup {
    String title;
    List<Department> departments;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }
}
