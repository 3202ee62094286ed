/*
 * Each HttpTag carries the class Gson should fill. dispatch uses that class, except for
 * PLAY_SOURCE, whose answer goes through the player's VideoInfo and yields a String.
 */
package com.belvodex.tvbox.command;

import com.belvodex.tvbox.model.Commend;
import com.belvodex.tvbox.model.UpGrade;
import com.belvodex.tvbox.module.zhuanti.model.PlaySiteData;
import com.belvodex.tvbox.module.zhuanti.model.TopicData;
import com.evlarix.fqplayer.VideoInfo;
import com.evlarix.fqplayer.VideoPathItem;
import com.google.gson.Gson;

import java.util.List;

/**
 * Names each request and turns its JSON answer into the model the tag stands for.
 */
public class HttpTagDispatch {

	public enum HttpTag {
		BELVODEX_TV_COMMEND(Commend.class), UPGRADE(UpGrade.class), ZHUANTICONTENT(TopicData.class),
		PLAY_SOURCE(String.class), PLAY_SITES(PlaySiteData.class);

		/**
		 * The class Gson fills for this tag; a new tag needs one here.
		 */
		final Class<?> resultType;

		HttpTag(Class<?> resultType) {
			this.resultType = resultType;
		}
	}

	/** The answer's model (PLAY_SOURCE: its first medium's URL); null when the text is not JSON of that shape. */
	public static Object dispatch(HttpTag tag, String json) throws Exception {
		// The play JSON is parsed by the player library, not by Gson. For example, an answer with
		// two media gives the first one's path.
		if (tag == HttpTag.PLAY_SOURCE) {
			List<VideoPathItem> items = VideoInfo.create(json).getItems();
			return items == null || items.isEmpty() ? null : items.get(0).getItemPath();
		}
		// A new Gson is made on each call. Gson returns null for empty text and throws on
		// malformed JSON, and HttpEngine turns both into ERROR_DATA.
		return new Gson().fromJson(json, tag.resultType);
	}
}
