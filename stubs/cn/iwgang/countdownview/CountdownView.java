package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the countdown widget: a TextView counting down to zero, shown as 01:59:58 or
 * 59:58, that tells its end listener once at zero.
 */
public class CountdownView extends TextView {

	public interface b_2 {
		void a(CountdownView cv);
	}

	private d config = new d.c().a();
	private b_2 endListener;
	private CountDownTimer timer;

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(d config) {
		this.config = config;
	}

	public void setOnCountdownEndListener(b_2 listener) {
		endListener = listener;
	}

	/**
	 * Starts counting down from millis.
	 */
	public void a(long millis) {
		if (timer != null) {
			timer.cancel();
		}
		show(millis);
		timer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				show(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				show(0);
				if (endListener != null) {
					endListener.a(CountdownView.this);
				}
			}
		}.start();
	}

	private void show(long millis) {
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		StringBuilder text = new StringBuilder();
		if (config.showDays) {
			text.append(hours / 24).append("天");
			hours %= 24;
		}
		if (config.showHours) {
			text.append(String.format("%02d:", hours));
		}
		text.append(String.format("%02d:%02d", config.showHours ? seconds / 60 % 60 : seconds / 60, seconds % 60));
		if (config.showMillis) {
			text.append(String.format(".%03d", millis % 1000));
		}
		setText(text);
	}
}
