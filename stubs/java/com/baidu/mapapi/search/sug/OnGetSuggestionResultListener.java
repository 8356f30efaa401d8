// Stand-in for the Baidu map search SDK (OnGetSuggestionResultListener): receives suggestions.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
