package com.daldavel.imhero.normal.freefull.google.global.android.common.model;

/* 금지어 */
public class ProhibitedWordUnit {
	String word;				// 검색용 문자열
	String lang;				// 금지어 적용 언어코드
	String country;				// 금지어 적용 국가코드
	String usage;				// 금지어 적용 UI

	/**
	 * Holds one prohibited word with its language, country and UI scope. The class provides no
	 * setters.
	 */
	public ProhibitedWordUnit(String word, String lang, String country, String usage) {
		super();
		this.word = word;
		this.lang = lang;
		this.country = country;
		this.usage = usage;
	}

	public String getWord() {
		return word;
	}

	public String getLang() {
		return lang;
	}

	public String getCountry() {
		return country;
	}

	public String getUsage() {
		return usage;
	}

}
