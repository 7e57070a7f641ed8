/*
 * A plain mutable holder for a set of service addresses plus school identifiers and a remark.
 * Every field is a String with a getter and setter that only read or write it. Nothing is
 * validated, derived or defaulted, so an unset field reads as null. The holder keeps no rule
 * between fields, so callers must fill every address they later read.
 */
package melrator.xzd.ihere.com.Bean;

/**
 * Instances carry no behaviour, so two instances are equal only by reference; comparing
 * configurations means comparing each getter.
 */
public class URL {
	/**
	 * Fields are package-private, so classes in this package can read or assign them directly and
	 * bypass the setters.
	 */
	String baseUrl;
	String apiUrl;
	String picsUrl;
	String favourUrl;
	String picsQryUrl;
	String stuPicsUrl;
	String chartPicsUrl;
	String daiBanGongWenUrl;
	String gonggaotongzhiUrl;
	String paiKiUrl;
	String qingJiaPiJiaUrl;
	String attendQueryUrl;
	String kaoPingQueryUrl;
	String webEvaluateUrl;
	String loginUrl;
	String picHead;//图片菜单地址
	String remark;
	String smsUrl;
	/**
	 * Kept under this exact spelling; its getter and setter use the same spelling, so a rename
	 * must change all three together.
	 */
	String schoolCalenda;
	String updateServerUrl;//版本管理服务器地址
	/**
	 * Two separate identifiers are stored side by side and are never kept in step by this class;
	 * setting one leaves the other untouched.
	 */
	String school_id;
	String school_url_id;
	String picKaoDscUrl;//问卷评分
	String famschinterUrl;//家校互动，查询老师等 互动聊天
	String oaUrl;
	String scoreUrl;//成绩查询

	/**
	 * Accessor names copy the field names verbatim, underscores included, so renaming a field and
	 * its accessors must be done in step.
	 */
	public String getSchool_url_id() {
		return school_url_id;
	}

	public void setSchool_url_id(String school_url_id) {
		this.school_url_id = school_url_id;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Accepts any string, including null or empty, with no trimming.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getPicHead() {
		return picHead;
	}

	public void setPicHead(String picHead) {
		this.picHead = picHead;
	}
	public String getPicsUrl() {
		return picsUrl;
	}

	public void setPicsUrl(String picsUrl) {
		this.picsUrl = picsUrl;
	}

	public String getPicsQryUrl() {
		return picsQryUrl;
	}

	public void setPicsQryUrl(String picsQryUrl) {
		this.picsQryUrl = picsQryUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getDaiBanGongWenUrl() {
		return daiBanGongWenUrl;
	}

	public void setDaiBanGongWenUrl(String daiBanGongWenUrl) {
		this.daiBanGongWenUrl = daiBanGongWenUrl;
	}

	public String getGonggaotongzhiUrl() {
		return gonggaotongzhiUrl;
	}

	public void setGonggaotongzhiUrl(String gonggaotongzhiUrl) {
		this.gonggaotongzhiUrl = gonggaotongzhiUrl;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getStuPicsUrl() {
		return stuPicsUrl;
	}

	public void setStuPicsUrl(String stuPicsUrl) {
		this.stuPicsUrl = stuPicsUrl;
	}

	public String getChartPicsUrl() {
		return chartPicsUrl;
	}

	public void setChartPicsUrl(String chartPicsUrl) {
		this.chartPicsUrl = chartPicsUrl;
	}

	public String getWebEvaluateUrl() {
		return webEvaluateUrl;
	}

	public void setWebEvaluateUrl(String webEvaluateUrl) {
		this.webEvaluateUrl = webEvaluateUrl;
	}

	public String getPaiKiUrl() {
		return paiKiUrl;
	}

	public void setPaiKiUrl(String paiKiUrl) {
		this.paiKiUrl = paiKiUrl;
	}

	public String getKaoPingQueryUrl() {
		return kaoPingQueryUrl;
	}

	public void setKaoPingQueryUrl(String kaoPingQueryUrl) {
		this.kaoPingQueryUrl = kaoPingQueryUrl;
	}

	public String getAttendQueryUrl() {
		return attendQueryUrl;
	}

	public void setAttendQueryUrl(String attendQueryUrl) {
		this.attendQueryUrl = attendQueryUrl;
	}

	public String getQingJiaPiJiaUrl() {
		return qingJiaPiJiaUrl;
	}

	public void setQingJiaPiJiaUrl(String qingJiaPiJiaUrl) {
		this.qingJiaPiJiaUrl = qingJiaPiJiaUrl;
	}

	public String getSchoolCalenda() {
		return schoolCalenda;
	}

	public void setSchoolCalenda(String schoolCalenda) {
		this.schoolCalenda = schoolCalenda;
	}

	public String getSmsUrl() {
		return smsUrl;
	}

	public void setSmsUrl(String smsUrl) {
		this.smsUrl = smsUrl;
	}

	/**
	 * Returned exactly as stored; any joining with paths or parameters happens in the caller.
	 */
	public String getUpdateServerUrl() {
		return updateServerUrl;
	}

	public void setUpdateServerUrl(String updateServerUrl) {
		this.updateServerUrl = updateServerUrl;
	}

	public String getFavourUrl() {
		return favourUrl;
	}

	public void setFavourUrl(String favourUrl) {
		this.favourUrl = favourUrl;
	}

	public String getPicKaoDscUrl() {
		return picKaoDscUrl;
	}

	public void setPicKaoDscUrl(String picKaoDscUrl) {
		this.picKaoDscUrl = picKaoDscUrl;
	}

	public String getFamschinterUrl() {
		return famschinterUrl;
	}

	public void setFamschinterUrl(String famschinterUrl) {
		this.famschinterUrl = famschinterUrl;
	}

	public String getOaUrl() {
		return oaUrl;
	}

	public void setOaUrl(String oaUrl) {
		this.oaUrl = oaUrl;
	}

	public String getScoreUrl() {
		return scoreUrl;
	}

	public void setScoreUrl(String scoreUrl) {
		this.scoreUrl = scoreUrl;
	}
}
