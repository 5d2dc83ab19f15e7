/*
 * Sends either a recorded voice file or a text string, together with the book id and ggid, as a
 * form post. The parsed SpeechResult is posted to the handler as message 10004. The constructor
 * used decides the payload; the other field stays null. A null reply or one that fails to parse
 * yields null, and that null is still posted.
 */
package unnamed;

import android.os.Handler;

import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SpeechTask extends BaseTask {
	private Gson gson = new Gson();
	private Handler handler;
	private String bookId;
	private String content;
	private String ggid;
	private File voiceFile;


	/**
	 * Voice constructor: content stays null, so only the file part is sent.
	 */
	public SpeechTask(Handler handler, String bookId, String ggid, File voiceFile) {
		this.handler = handler;
		this.bookId = bookId;
		this.ggid = ggid;
		this.voiceFile = voiceFile;
	}
	
	/**
	 * Text constructor: voiceFile stays null, so the file map goes out empty.
	 */
	public SpeechTask(Handler handler, String bookId, String ggid, String content) {
		this.handler = handler;
		this.bookId = bookId;
		this.ggid = ggid;
		this.content = content;
	}
	

	@Override
	protected void onPostExecute(Object result) {
		showSpeech((SpeechResult) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadSpeech();
	}

	protected SpeechResult loadSpeech(Void... params) {
		Map<String, Object> httpparams = ApiClient.newParams();
		httpparams.put("bookid", bookId);
		httpparams.put("ggid", ggid);
		
		// This map is passed to postForm even when it is empty.
		Map<String, File> fileparams = new HashMap<String, File>();
		// The voice entry is sent only with the file constructor.
		if (voiceFile != null)
			fileparams.put("voice", voiceFile);
		try {
			// The content is sent only with the text constructor.
			if (content != null)
				httpparams.put("content", URLEncoder.encode(content, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the request still goes out, without a content entry.
			ErrorLogger.log(e);
		}
		ResponseBean rb = null;
		try {
			// Passing false here works the same as in the other callers of HttpApiClient in these
			// files.
			rb = HttpApiClient.postForm(ApiConfig.SPEECH_URL, httpparams, fileparams, false);
		} catch (ApiException e) {
			ErrorLogger.log(e);
		}
		if (rb == null) {
			System.out.println("xxxxxxxx");
			return null;
		}
		
		// Content that cannot be parsed is logged and yields null.
		try {
			return gson.fromJson(rb.Content, SpeechResult.class);
		} catch (Exception e) {
			ErrorLogger.log(e);
			return null;
		}
	}

	protected void showSpeech(SpeechResult result) {
		super.onPostExecute(result);
		// The handler gets message 10004 for every outcome, with a null result on failure.
		handler.obtainMessage(10004, result).sendToTarget();
	}
}
