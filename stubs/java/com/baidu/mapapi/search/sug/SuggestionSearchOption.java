// Stand-in for the Baidu map search SDK (SuggestionSearchOption): the keyword to suggest places for
// (the city is kept but the stand-in's place table is searched whole).
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

	String keyword;
	String city;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
