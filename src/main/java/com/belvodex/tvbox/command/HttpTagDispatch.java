package com.belvodex.tvbox.command;

import com.belvodex.tvbox.model.Commend;
import com.belvodex.tvbox.model.UpGrade;
import com.google.gson.Gson;

/**
 * Names each request and turns its JSON answer into the model the tag stands for.
 */
public class HttpTagDispatch {

	public enum HttpTag {
		BELVODEX_TV_COMMEND(Commend.class), UPGRADE(UpGrade.class);

		final Class<?> resultType;

		HttpTag(Class<?> resultType) {
			this.resultType = resultType;
		}
	}

	/** The answer's model; null when the text is not JSON of that shape. */
	public static Object dispatch(HttpTag tag, String json) {
		return new Gson().fromJson(json, tag.resultType);
	}
}
