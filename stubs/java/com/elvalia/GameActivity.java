package com.elvalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import brasaria.android.account.Brasaria_Authority;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_Entry;

/**
 * Stand-in for the game's own activity (the host program), which the logo screen starts. It does
 * the game's part only: it starts Flurry and the SDK, forwards resume and pause, offers one button
 * for each call a game makes, and shows what the SDK reports as text.
 */
public class GameActivity extends Activity implements Brasaria_CallBackListener {
	public TextView report;
	private LinearLayout buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.VERTICAL);
		report = new TextView(this);
		buttons.addView(report);
		addButton("Login", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Authority.Login(GameActivity.this);
			}
		});
		addButton("Tourist login", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Authority.Login_TouristQuick(GameActivity.this);
			}
		});
		addButton("Switch account", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Authority.SwitchAccount(GameActivity.this);
			}
		});
		addButton("Logout", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Authority.logout();
			}
		});
		addButton("User center", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Authority.UserCenter(GameActivity.this);
			}
		});
		addButton("Pay", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the first item of the catalogue
				IAPIdentifier items = new IAPIdentifier();
				String item = items.identifiersInGame[0];
				FlurryHelper.logEvent("pay", "{\"item\":\"" + item + "\",\"price\":"
						+ items.getItemPrice(item) + "}", false);
				Brasaria_Entry.getInstance(GameActivity.this).Pay(items.getItemPayCode(item),
						items.getItemPriceCent(item));
			}
		});
		addButton("Customer service", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
			}
		});
		addButton("New reply", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(new Brasaria_OpService_Entry.BrasariaOpServiceCallBack() {
					@Override
					public void Brasaria_OpServiceResult(int code) {
						report("NewReply " + code);
					}
				});
			}
		});
		addButton("Exit", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Entry.getInstance(GameActivity.this).Exit();
			}
		});
		ScrollView scroll = new ScrollView(this);
		scroll.addView(buttons);
		setContentView(scroll);

		FlurryHelper.init(this);
		Brasaria_Entry.getInstance(this).Init(this);
	}

	private void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		buttons.addView(button);
	}

	private void report(String text) {
		report.append(text + "\n");
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.flurryStart();
	}

	@Override
	protected void onStop() {
		FlurryHelper.flurryEnd();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Brasaria_Entry.getInstance(this).onResume();
	}

	@Override
	protected void onPause() {
		Brasaria_Entry.getInstance(this).onPause();
		super.onPause();
	}

	@Override
	public void Brasaria_InitSuccess() {
		report("InitSuccess");
	}

	@Override
	public void Brasaria_InitFail(int code) {
		report("InitFail " + code);
	}

	@Override
	public void Brasaria_LoginSuccess(String token, String userInfo) {
		report("LoginSuccess " + userInfo);
	}

	@Override
	public void Brasaria_LoginFail(int code, String msg) {
		report("LoginFail " + code + " " + msg);
	}

	@Override
	public void Brasaria_SwitchingLoginSuccess(String token, String userInfo) {
		report("SwitchingLoginSuccess " + userInfo);
	}

	@Override
	public void Brasaria_SwitchingLoginFail() {
		report("SwitchingLoginFail");
	}

	@Override
	public void Brasaria_LogoutSuccess() {
		report("LogoutSuccess");
	}

	@Override
	public void Brasaria_PaymentSuccess() {
		report("PaymentSuccess");
	}

	@Override
	public void Brasaria_PaymentFail(int code) {
		report("PaymentFail " + code);
	}

	@Override
	public void Brasaria_Exit() {
		report("Exit");
	}
}
