/*
 * Holds one weather report entirely as strings: city, icon, pm25, temp, temp1, temp2, status and
 * suggest. No value is parsed or converted, so numeric readings keep the exact text they were
 * given, and every field stays null until it is set.
 */
package model;

/**
 * 天气
 */
public class Weather {
	private String city;
	private String icon;
	private String pm25;
	private String temp1;
	private String temp2;
	private String temp;
	private String status;
	private String suggest;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public String getTemp1() {
		return temp1;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
}
