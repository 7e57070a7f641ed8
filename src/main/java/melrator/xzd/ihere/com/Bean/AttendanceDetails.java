/*
 * Serializable bean of eleven string fields and an isSelect flag, whose accessors store and return
 * values unchanged. date and rule_id have setters but no getters here.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class AttendanceDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All eleven are strings and start null; nothing here converts, sums or validates them, so a
	 * caller that needs numbers must parse them.
	 */
	String chidao, date, qingjia, real_name, rule_id, rule_name, user_id, weiqiandao, weiqiantui, zaotui, zhengchang;
	/**
	 * Starts false when the object is built and is tied to no string field; only setSelect changes
	 * it.
	 */
	boolean isSelect;

	public String getChidao() {
		return chidao;
	}

	public void setChidao(String chidao) {
		this.chidao = chidao;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The is/set accessor pair makes this a boolean property named select.
	 */
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		this.isSelect = select;
	}

	public String getQingjia() {
		return qingjia;
	}

	public void setQingjia(String qingjia) {
		this.qingjia = qingjia;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setRule_id(String rule_id) {
		this.rule_id = rule_id;
	}

	public String getRule_name() {
		return rule_name;
	}

	public void setRule_name(String rule_name) {
		this.rule_name = rule_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getWeiqiandao() {
		return weiqiandao;
	}

	public void setWeiqiandao(String weiqiandao) {
		this.weiqiandao = weiqiandao;
	}

	public String getWeiqiantui() {
		return weiqiantui;
	}

	public void setWeiqiantui(String weiqiantui) {
		this.weiqiantui = weiqiantui;
	}

	public String getZaotui() {
		return zaotui;
	}

	public void setZaotui(String zaotui) {
		this.zaotui = zaotui;
	}

	public String getZhengchang() {
		return zhengchang;
	}

	public void setZhengchang(String zhengchang) {
		this.zhengchang = zhengchang;
	}
}
