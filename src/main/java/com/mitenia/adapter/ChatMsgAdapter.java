/*
 * A list adapter for chat messages. Each getView reuses or inflates a row, aligns it left when
 * getIsComMeg is "1" and right otherwise, then shows one of three kinds by msgtype. Type "2" is an
 * image that opens XNBigImageActivity, "3" is a voice label that plays on tap, and anything else
 * is text with expressions. Voice playback uses one static MediaPlayer shared by every adapter, so
 * starting a clip stops the previous one, and stopVoice can end playback from outside.
 */
package com.mitenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.activity.XNBigImageActivity;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.Ntalker;
import com.mitenia.utils.FaceConversionUtil;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnlibrary.R;

import java.io.File;
import java.util.List;

/**
 * 聊天消息列表：客服的消息靠左、访客的靠右；文字（含表情）、图片（点击看大图）、语音（点击播放）
 */
public class ChatMsgAdapter extends BaseAdapter {
	private static MediaPlayer player;
	private final Context context;
	private final List<ChatMsgEntity> list;

	public ChatMsgAdapter(Context context, List<ChatMsgEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.xn_item_chatmsg, parent, false);
		final ChatMsgEntity msg = list.get(position);
		((LinearLayout) row).setGravity("1".equals(msg.getIsComMeg()) ? Gravity.LEFT : Gravity.RIGHT);
		((TextView) row.findViewById(R.id.tv_sendtime)).setText(XNUtils.getTimeFromStr(String.valueOf(msg.getDate())));
		TextView content = (TextView) row.findViewById(R.id.tv_chatcontent);
		ImageView picture = (ImageView) row.findViewById(R.id.iv_chatpic);
		// 访客自己发的图片、语音用本地文件
		final String local = msg.getLocalfile() != null && new File(msg.getLocalfile()).exists() ? msg.getLocalfile() : null;
		boolean isPicture = "2".equals(msg.getMsgtype());
		// Both visibilities are set every time, because a recycled row may have held the other
		// kind.
		content.setVisibility(isPicture ? View.GONE : View.VISIBLE);
		picture.setVisibility(isPicture ? View.VISIBLE : View.GONE);
		// Clears a voice listener left on a recycled row, so a text row never plays audio.
		content.setOnClickListener(null);
		if (isPicture) {
			Ntalker.getInstance().mImageloader(context, msg.getUrl(), picture);
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, XNBigImageActivity.class);
					intent.putExtra("extension", msg.getExtension());
					intent.putExtra("url", msg.getUrl());
					// Without a local file, the literal "22" is passed in place of a path.
					intent.putExtra("locationurl", local != null ? local : "22");
					context.startActivity(intent);
				}
			});
		} else if ("3".equals(msg.getMsgtype())) {
			// The voice length is formatted into the voice string resource.
			content.setText(context.getString(R.string.xn_chatmsg_voice, msg.getLength()));
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVoice(local != null ? local : msg.getUrl());
				}
			});
		} else {
			content.setText(FaceConversionUtil.getInstance().getExpressionString(context, msg.getText()));
		}
		return row;
	}

	private static void playVoice(String source) {
		// Releases any clip already playing before starting the new one.
		stopVoice();
		try {
			player = new MediaPlayer();
			player.setDataSource(source);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoice();
				}
			});
			// prepare is synchronous, so start runs only after the source is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			XNLog.i("voice", e.toString());
			// A failed setup releases the new player, so the static field returns to null.
			stopVoice();
		}
	}

	public static void stopVoice() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
