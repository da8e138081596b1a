/*
 * Shows a splash image, runs the inherited permission check in settings-page mode and starts
 * AppActivity once the check passes. onCreate records the start time and calls CheckPermission.
 * Its listener retries on DENY or BACK_SETTING and calls GrantedPermission on ALLOW or DEVICE_L.
 * GrantedPermission posts the delayed main-screen launch, which onDestroy cancels.
 */
package com.talsavio.skouthouchi;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.talsavio.util.CmUtility;
import com.talsavio.util.LogWrapper;

import org.cocos2dx.cpp.AppActivity;

public class SplashActivity extends PermissionActivity
{
   private static final int WAIT_REFERRER = 1800;
   private static final int CONNECT_DELAY = 100;

   /**
    * Set just before the first check; GrantedPermission measures elapsed time from it.
    */
   private long m_nStartTime;
   private Handler m_pHandler = new Handler();

   /**
    * スプラッシュ画面を表示し、パーミッションの確認を開始します。
    *
    * @param savedInstanceState
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // タイトルバーを消す
      this.requestWindowFeature( Window.FEATURE_NO_TITLE );
      // スプラッシュ画面のレイアウト設定
      setContentView(R.layout.activity_splash);

      // アプリコンテナのリソースを取得します。
      Resources pRes = getResources();
      // デコード用オプション（RGB_565でメモリを抑える）
      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inSampleSize = 1;
      // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and inSampleSize 1 keeps
      // full resolution.
      opt.inPreferredConfig = Bitmap.Config.RGB_565;
      Bitmap pBmp = BitmapFactory.decodeResource( pRes, R.drawable.splash, opt );
      ImageView pView = (ImageView)findViewById(R.id.iv_splash);
      pView.setImageBitmap(pBmp);


      AppGlobal pApp = (AppGlobal)getApplication();


      //////////***パーミッションの確認の実施***/////////
      m_nStartTime = System.currentTimeMillis();
      final String[] pPermissions = pApp.getPermissions();

      // If every permission is already granted, the listener fires before onCreate returns.
      CheckPermission( pPermissions );

   }

   /**
    * パーミッションの確認を行う
    *
    * @param pPermissions パーミッションを指定します。存在しない項目を指定した場合、自動的に除外されます。
    */
   private void CheckPermission( final String[] pPermissions )
   {
      // パーミッションの許可を取得
      OpenSettingWindowIfDenied( pPermissions, MODE_APP_SETTING, new CmUtility.CommonEventListener(){
         @Override
         public void onEvent(int iResult, Object pParam)
         {
            // パーミッションの取得結果を受け取ります。
            LogWrapper.logDebug("パーミッションの確認" + iResult );

            // 許可された場合
            if( iResult == ALLOW)
            {
               GrantedPermission();
            }
            // Android 6.0未満は許可済みとして扱う
            else if( iResult == DEVICE_L)
            {
               GrantedPermission();
            }

            // 設定画面に遷移後、戻ってきた場合更に再度チェックを実施する
            else if( iResult == BACK_SETTING)
            {
               // Each retry re-enters OpenSettingWindowIfDenied with a new listener, so the
               // settings dialog keeps returning until every permission is granted.
               CheckPermission(pPermissions);
            }
            // 拒否された場合
            else if( iResult == DENY )
            {
               // 再度チェックを実施
               CheckPermission(pPermissions);
            }
         }
      });
   }

   /**
    * パーミッションが許可された際の処理を行います。
    */
   private void GrantedPermission(){

      // 起動から300msを超えている場合のみアプリ側に許可を通知する
      long nDuration = System.currentTimeMillis() - m_nStartTime ;
      // When everything was already granted, the callback runs inside onCreate with only a short
      // elapsed time, so AppGlobal is not notified; a grant made after a trip to the settings page
      // takes longer and is reported.
      if( nDuration > 300 )
      {
         AppGlobal pApp = (AppGlobal)getApplication();
         pApp.GrantedPermission();
      }

      // 1.8秒後にメインActivityを実行
      m_pHandler.postDelayed( m_pSplashHandler, WAIT_REFERRER );
   }

   // 画面を離れたらメイン画面の起動を取り消す
   @Override
   protected void onDestroy()
   {
      // Removing the pending runnable keeps AppActivity from starting after the splash is gone.
      m_pHandler.removeCallbacks( m_pSplashHandler );
      super.onDestroy();
   }

   /**
    * 待機後にメイン画面へ遷移します。
    */
   private Runnable m_pSplashHandler = new Runnable(){
      @Override
      public void run()
      {
         // 通常のメイン画面呼び出し
         StartMainActivity();
      }
   };

   // メイン画面を起動し、スプラッシュ画面を閉じる
   private void StartMainActivity()
   {
      Log.d("mepskouthouchi-cocos", ">>> StartMainActivity()");

      // 起動インテント設定
      Intent pIn = new Intent();
      pIn.setClass( this , AppActivity.class);
      startActivity( pIn );

      // Finishing removes the splash from the back stack, so Back from the main screen does not
      // return to it.
      finish();
   }
}
