/*
 * Offers two ways out of a multiple-login notice, and both start SplashScreenActivity as the only
 * activity in a new task. watchFree first clears the stored user info through Util.clearUserInfo.
 */
package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvivio.worldondemand.app.util.Util;

public class MultipleLoginActivity extends Activity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_multiple_login);
  }

  public void returnBack(View view) {
    loadInitView();
  }

  public void watchFree(View view) {
    Util.clearUserInfo(MultipleLoginActivity.this);
    loadInitView();
  }

  private void loadInitView() {
    Intent intent = new Intent(MultipleLoginActivity.this, SplashScreenActivity.class);
    // NEW_TASK with CLEAR_TASK removes the existing task's activities, so back cannot return here.
    intent.setFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
  }
}
