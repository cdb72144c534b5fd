package com.wellelor.emoji;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

import java.util.ArrayList;

/**
 * Emoji picker for QQ and WeChat fields: lists the emoji of the field's app by name and types the
 * chosen one's code into the field through the input method, speaking its name.
 */
public class BoyExpressActivity extends Activity {
	private ArrayList<EmojiBean> emojis = new ArrayList<EmojiBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boy_express);
		// Without a running service or emoji panel the list stays empty. No item can then be
		// clicked, so the click handler never runs with a null service.
		final SuperIMEService service = SuperIMEService.getInstance();
		if (service != null && service.emojiPanel != null) {
			emojis = service.emojiPanel.getEmojiList();
		}
		ArrayList<String> names = new ArrayList<String>();
		for (EmojiBean bean : emojis) {
			names.add(bean.getEmojiValue());
		}
		ListView list = (ListView) findViewById(R.id.express_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A list position maps straight onto emojis, since names was built from it in the
				// same order.
				EmojiBean bean = emojis.get(position);
				service.getCurrentInputConnection().commitText(bean.getEmojiKey(), 1);
				SpeechHelper.speakText(BoyExpressActivity.this, bean.getEmojiValue(), TextToSpeech.QUEUE_FLUSH);
				finish();
			}
		});
	}
}
