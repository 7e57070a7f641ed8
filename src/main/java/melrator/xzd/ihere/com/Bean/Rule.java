/*
 * Serializable selectable rule with a name and a rule_id; user_count and verify_mode can be set
 * but have no getters.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Rule implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts false, so a new Rule stays unselected until setSelect(true) is called.
	 */
	boolean isSelect;
	String name, rule_id, user_count, verify_mode;

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		this.isSelect = select;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRule_id() {
		return rule_id;
	}

	public void setRule_id(String rule_id) {
		this.rule_id = rule_id;
	}

	public void setUser_count(String user_count) {
		this.user_count = user_count;
	}

	public void setVerify_mode(String verify_mode) {
		this.verify_mode = verify_mode;
	}
}
