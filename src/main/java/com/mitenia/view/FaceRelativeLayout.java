package com.mitenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitenia.adapter.MessagePlusAdapter;
import com.mitenia.utils.FaceConversionUtil;
import com.mitenia.xnbase.XNSendMsg;
import com.mitenia.xnlibrary.R;

/**
 * 聊天输入区：输入框、发送、语音/文字切换、表情面板、“+”面板（图片、拍照、评价）
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener {
	private EditText input;
	private Button voice;
	private View record;
	private GridView faceView;
	private GridView plusView;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		input = (EditText) findViewById(R.id.et_sendmessage);
		voice = (Button) findViewById(R.id.btn_voice);
		record = findViewById(R.id.btn_record);
		faceView = (GridView) findViewById(R.id.gv_face);
		plusView = (GridView) findViewById(R.id.gv_plus);
		voice.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_face).setOnClickListener(this);
		findViewById(R.id.btn_plus).setOnClickListener(this);
		MessagePlusAdapter plus = new MessagePlusAdapter(getContext());
		plusView.setAdapter(plus);
		plusView.setOnItemClickListener(plus);
		faceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String face = (String) parent.getItemAtPosition(position);
				input.getText().insert(Math.max(input.getSelectionStart(), 0),
						FaceConversionUtil.getInstance().getExpressionString(getContext(), face));
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_send) {
			String text = input.getText().toString();
			if (text.trim().length() != 0) {
				XNSendMsg.getInstance().sendTextMsg(text);
				input.setText("");
			}
		} else if (id == R.id.btn_face) {
			faceView.setAdapter(new ArrayAdapter<String>(getContext(), 0, FaceConversionUtil.getInstance().getFaces()) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView face = convertView != null ? (ImageView) convertView : new ImageView(getContext());
					face.setImageResource(FaceConversionUtil.getInstance().getFaceRes(getItem(position)));
					return face;
				}
			});
			show(faceView);
		} else if (id == R.id.btn_plus) {
			show(plusView);
		} else if (id == R.id.btn_voice) {
			boolean toVoice = record.getVisibility() != View.VISIBLE;
			record.setVisibility(toVoice ? View.VISIBLE : View.GONE);
			input.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			voice.setText(toVoice ? R.string.xn_chat_keyboard : R.string.xn_chat_voice);
			hideFaceView();
		}
	}

	private void show(GridView panel) {
		boolean open = panel.getVisibility() != View.VISIBLE;
		hideFaceView();
		if (open) {
			panel.setVisibility(View.VISIBLE);
		}
	}

	// 关闭表情和“+”面板，返回之前是否有面板打开
	public boolean hideFaceView() {
		boolean shown = faceView.getVisibility() == View.VISIBLE || plusView.getVisibility() == View.VISIBLE;
		faceView.setVisibility(View.GONE);
		plusView.setVisibility(View.GONE);
		return shown;
	}
}
