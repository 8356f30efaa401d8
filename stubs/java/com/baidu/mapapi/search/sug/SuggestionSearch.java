// Stand-in for the Baidu map search SDK (SuggestionSearch): suggests the places of the stand-in's
// table (Places) whose names hold the keyword; the answer goes to the listener on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;

public class SuggestionSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		for (String name : Places.NAME) {
			if (option.keyword != null && name.contains(option.keyword)) {
				if (result.suggestions == null) {
					result.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
				}
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = name;
				result.suggestions.add(info);
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
