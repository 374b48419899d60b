/*
 * About screen that shows the installed version above a bar of five navigation buttons. onCreate
 * binds the views and makes the activity the listener for all five buttons. Each button except
 * About starts its own screen and closes this one, while About simply closes it. onResume
 * reapplies the theme colours whenever the screen returns, so a theme changed elsewhere shows up
 * here.
 */
package com.dordador.textimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordador.recommend.AppRecommendActivity;
import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.AppUtils;

public class AboutActivity extends Activity
	implements View.OnClickListener
{
  TextView aboutLineText;
  TextView aboutTextButton;
  TextView settingTextButton;
  TextView favoriteTextButton;
  TextView createTextButton;
  TextView versionText;
  LinearLayout aboutButton;
  LinearLayout settingButton;
  LinearLayout favoriteButton;
  LinearLayout createButton;
  private LinearLayout recommendButton;

  /**
   * Looks up versionName for a fixed package name rather than getPackageName(); if that package is
   * not found, the label reads "unknown".
   */
  private static String getVersionName(Context context)
  {
    try
    {
      return context.getPackageManager().getPackageInfo("com.dordador.textimage", 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return "unknown";
  }

  /**
   * Compares the clicked view by identity against the bound layouts; clicks on any other view do
   * nothing.
   */
  public void onClick(View view)
  {
    if (view == this.aboutButton)
    {
      // Already on About, so closing returns to whatever screen opened it.
      finish();

      return;
    }
    if (view == this.settingButton)
    {
      startActivity(new Intent(this, MySettingActivity.class));
      // Every target replaces this screen, so pressing Back from it skips About.
      finish();
      return;
    }if (view == this.favoriteButton)
    {
      startActivity(new Intent(this, MyFavoriteActivity.class));
      finish();
      return;
    }if (view == this.createButton)
    {
      startActivity(new Intent(this, CreateNewImageActivity.class));
      finish();
      return;
    }if (view == this.recommendButton)
    {
      startActivity(new Intent(this, AppRecommendActivity.class));

      finish();
    }
  }

  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.about);
    this.aboutLineText = ((TextView)findViewById(R.id.about_line_text));
    this.aboutTextButton = ((TextView)findViewById(R.id.bout_textbtn));
    this.settingTextButton = ((TextView)findViewById(R.id.setting_textbtn));
    this.favoriteTextButton = ((TextView)findViewById(R.id.favorite_textbtn));
    this.createTextButton = ((TextView)findViewById(R.id.create_textbtn));
    this.versionText = ((TextView)findViewById(R.id.about_title_version));
    this.aboutButton = ((LinearLayout)findViewById(R.id.bout_linearbtn));
    this.settingButton = ((LinearLayout)findViewById(R.id.setting_linearbtn));
    this.favoriteButton = ((LinearLayout)findViewById(R.id.favorite_linearbtn));
    this.createButton = ((LinearLayout)findViewById(R.id.create_linearbtn));
    this.recommendButton = ((LinearLayout)findViewById(R.id.recommend_linearbtn));

    // Shows the bare version name, e.g. "1.2", with no prefix added here.
    this.versionText.setText(getVersionName(getBaseContext()));
    this.aboutButton.setOnClickListener(this);
    this.settingButton.setOnClickListener(this);
    this.favoriteButton.setOnClickListener(this);
    this.createButton.setOnClickListener(this);
    this.recommendButton.setOnClickListener(this);
  }

  protected void onResume()
  {
    super.onResume();
    // The header colour follows AppSettings.pinkTheme, while the window background follows the
    // stored preference; the two are read from different sources.
    AppUtils.setTextViewBackground(AppSettings.pinkTheme, this.aboutLineText);

    if (AppUtils.isPreferenceThemeEnabled(getBaseContext()))
    {
      getWindow().setBackgroundDrawableResource(R.drawable.main_background_pink);
    }
    else
    {
      getWindow().setBackgroundDrawableResource(R.drawable.main_background);
    }
  }
}
