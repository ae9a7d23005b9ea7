/*
 * Shows a crash report screen. It reads a stack trace string from the launching intent under the
 * STACKTRACE key. It appends an apology with the app version, followed by the trace, to a
 * scrollable text view. It then wires two buttons: send builds an email intent carrying the trace
 * and opens a chooser, and cancel simply ends the screen. Both paths end in closeApp; send calls
 * it in a finally block, so the activity finishes even if the chooser fails to start.
 */
package com.sina.shiye.bugreport;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sina.shiye.R;

public class BugReportActivity extends Activity {

	/**
	 * Intent extra key that a launcher must use to pass the stack trace text to this screen.
	 */
	final static String STACKTRACE = "com.sina.shiye.stacktrace";

	/**
	 * @return current application version name
	 */
	private String getVersionName() {

		// Any failure in the package lookup yields an empty string, so the message below is still
		// built, just without a version.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bugreport);

		// Null when the activity is started without the extra; then only the header text is shown
		// and the email body is empty.
		final String stackTrace = getIntent().getStringExtra(STACKTRACE);

		final TextView reportTextView = (TextView) findViewById(R.id.report_text);
		try {
			reportTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		} catch (Exception e) {
			// ignore
		}
		reportTextView.setClickable(false);
		reportTextView.setLongClickable(false);

        final String versionName = getVersionName();
        // 添加错误信息
        String message = "应用 " + versionName + " 发生了错误！我们对此引起您的不便表示歉意。我们希望您选择此错误报告给我们，以帮助"
                + "我们改善产品的质量。\n" + "请重新进入程序！\n\n" + "错误信息：\n";
        reportTextView.append(message);
		if (stackTrace != null) {
			reportTextView.append(stackTrace);
            System.out.println("stackTrace = " + stackTrace);
		}

		// The email body carries only the raw stack trace, not the header text shown on screen.
		findViewById(R.id.send_report).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                try{
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "bugreport@mail.example" });
                    sendIntent.putExtra(Intent.EXTRA_TEXT, stackTrace);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "应用 " + versionName + " Exception Report");
                    sendIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(sendIntent, "选择一个Email客户端"));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs whether startActivity succeeded or threw, so pressing send always
                    // closes the report.
                    closeApp();
                }
			}
		});

        findViewById(R.id.cancel_report).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                closeApp();
            }
        });
	}

    private void closeApp(){
        try {
            finish();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
