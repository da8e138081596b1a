/*
 * Checks runtime permissions and reports one result code to a CmUtility.CommonEventListener.
 * OpenSettingWindowIfDenied stores the listener and narrows the request to permissions the
 * manifest declares. It then either answers at once (ALLOW, or DEVICE_L below Android 6.0) or
 * shows a dialog that asks for the permissions or sends the user to this app's system settings
 * page. The final answer comes from onRequestPermissionsResult (ALLOW or DENY) or onActivityResult
 * (BACK_SETTING), and both call the stored listener. Permissions denied with no rationale left are
 * flagged in the "permission" shared preferences, so later requests for them go to the settings
 * page.
 */
package com.talsavio.skouthouchi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.talsavio.util.CmUtility;
import com.talsavio.util.LogWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionActivity extends Activity
{
	public static final int REQ_CODE_SETTING = 9999;
	public static final int REQ_CODE_OPTION1 = 9998;
	public static final int REQ_CODE_OPTION2 = 9997;
	public static final int REQ_CODE_OPTION3 = 9996;
	
	public static final int   DEVICE_L = 1;
	
	/**
	 * Listener for the current request; each OpenSettingWindowIfDenied call replaces it, and the
	 * result callbacks report nothing while it is null.
	 */
	private CmUtility.CommonEventListener m_pPermissionListener;
	
	/**
	 * ALLOW (0) and DENY (-1) have the same values as PackageManager.PERMISSION_GRANTED and
	 * PERMISSION_DENIED, so onRequestPermissionsResult can compare a grant result with DENY
	 * directly.
	 */
	public static final int MODE_APP_SETTING = 1;
	public static final int MODE_REQUEST_WINDOW = 2;
	public static final int MODE_REQUEST_WINDOW_NO_DIALOG = 3;
	public static final int ALLOW = 0;
	public static final int DENY = -1;
	public static final int BACK_SETTING = 2;
    /**
     * Holds the dialog on screen so that ShowSettingDialog can dismiss it before opening another.
     */
    private MaterialStyledDialog m_pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceStance)
	{
		super.onCreate(savedInstanceStance);
		LogWrapper.logDebug("*******onCreate*******");
	}
	
	
	
	
	/**
	 * パーミッションは常にダイアログを開く（拒否された場合、ユーザーのみ設定画面を開かせる）
	 * 
	 * @param pPermissions 必要となるパーミッションを指定します。存在しない項目を指定した場合、自動的に除外されます。
	 * @param iMode 「MODE_APP_SETTING」か「MODE_REQUEST_WINDOW」を指定してください。
	 * @param l 結果リスナー
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void OpenSettingWindowIfDenied(String[] pPermissions, int iMode, CmUtility.CommonEventListener l){
		m_pPermissionListener = l;
		// 存在する項目のみ抽出されます。
		String[] pResult = ValidatePermissions(pPermissions);
		
		// パーミッションの取得チェック
		// 必要なパーミッションが in vailid on Androidmanifestなら、無条件でOK!
		if( pResult == null || pResult.length < 1){
			m_pPermissionListener.onEvent(ALLOW, null);
			return;
		}
		
		//////////*** There is enabled  Android Manifesr permission ***/////////
		// [Device L]新しい方式はパーミッションチェックが必要
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Only ungranted permissions are collected; with CAMERA granted and READ_PHONE_STATE
			// not, arr holds just READ_PHONE_STATE, and only that one is listed or requested.
			int iSize = pResult.length;
			// 必要なパーミッームで、許可されていない項目を抽出
			ArrayList<String> arr = new ArrayList<String>();
			for(int ix = 0; ix < iSize; ix++){
				// 現在のパーミッションチェック
				String pPms = pResult[ix];
				int iStatus = PermissionChecker.checkSelfPermission(this, pPms);
				if(iStatus != PermissionChecker.PERMISSION_GRANTED){
					arr.add(pPms);
				}
			}

			///////////******Complete check permission*******/////////
			iSize = arr.size();
			// すべて許可済みの場合はALLOW
			if(iSize == 0){
				// IF All requeted access, return ok.
				m_pPermissionListener.onEvent(ALLOW, null);
				return;
			}
			String[] pList = new String[iSize];
			

			//////////*************Run dialog mode**********///////////////
			//アプリ設定画面へ誘導
			if(iMode == MODE_APP_SETTING){
				// Every ungranted permission is listed, and the dialog button opens the system app
				// details page; coming back is reported as BACK_SETTING by onActivityResult.
				for(int ix = 0; ix < iSize; ix++){
					String pPms = arr.get(ix);
					pList[ix] = pPms;
				}
				ShowSettingDialog(pList, MODE_APP_SETTING);
			}else if(iMode >= MODE_REQUEST_WINDOW){

				boolean bfOpen = false;
				// Each ungranted permission is looked up in the "permission" preferences, where
				// onRequestPermissionsResult flags denials with no rationale left; one flagged
				// entry is enough to send the whole list to the settings page instead of the
				// request window.
				for(int ix = 0; ix < iSize; ix++){
					String pPms = arr.get(ix);
					pList[ix] = pPms;

					// 強制的に設定画面に行くか確認
					boolean bRes = getSharedPreferences("permission", Activity.MODE_PRIVATE).
							getBoolean(pPms, false);
					if(bRes == true) bfOpen = true;
				}
				if(bfOpen == true){
					ShowSettingDialog(pList, MODE_APP_SETTING);
				}else{
					if(iMode == MODE_REQUEST_WINDOW_NO_DIALOG){
						// The system request is made without the explanatory dialog, and its
						// answer arrives in onRequestPermissionsResult.
						this.requestPermissions(pList,PackageManager.PERMISSION_GRANTED);
					}else{
						ShowSettingDialog(pList, MODE_REQUEST_WINDOW);
					}
				}
				
			}
		}
		//[Older android version]
		else 
		{
			// Android 6.0未満はインストール時に許可されているので、無条件にDEVICE_Lを返す。
			m_pPermissionListener.onEvent(DEVICE_L, null);
			return;
		}
		
	}

	@SuppressLint("ResourceAsColor")
	@TargetApi(Build.VERSION_CODES.M)
	public void ShowSettingDialog(final String[] pList, final int iMode){

		// パーミッション失敗ダイアログ複数重畳対策
		if(m_pDialog != null)
		{
			m_pDialog.dismiss();
			m_pDialog = null;
		}
		
		m_pDialog = new MaterialStyledDialog( this );

		// 見出し付きタイトルを使用
		m_pDialog.setStyle( Style.HEADER_WITH_TITLE );
		
		// タイトル文設定（アプリ名の付加あり）
		String pTitle = "「"+getString( R.string.app_name )+"」\n"+getString(R.string.permission_msg1);
		m_pDialog.setTitle( pTitle );
		
		// メッセージ本文作成
		StringBuilder pMsg = new StringBuilder();
		
		// パーミッション名列挙用の配列を取得
		String[] pTitles = GetPermissionTitleArr( pList );
		
    	// メッセージ作成（複数形に対応：getQuantityString適用）
		// オープン設定画面分岐のメッセージ２
		if( iMode == MODE_APP_SETTING ){
			Resources pRes = getResources();
			int iCnt = pTitles.length;
	    	// The count of listed permissions both picks the plural form and fills the format
	    	// argument, so two titles pass 2 twice.
	    	String pTxt = pRes.getQuantityString( R.plurals.permission_msg2, iCnt, iCnt );
	    	pMsg.append( pTxt+"\n" );
		}
    	
		
    	// パーミッション名列挙
    	for( int ix = 0 ; ix < pTitles.length ; ix ++ ){
			// アイテムを列挙
    		pMsg.append( "\n　・"+pTitles[ix] );
		}

		// 電話・位置情報の権限の場合のみ説明文を追加
		List<String> pItems = Arrays.asList(pList);
		if(pItems.contains(Manifest.permission.READ_PHONE_STATE))
		{
			pMsg.append( "\n\n"+getString(R.string.permission_phone_sub));
		}
		if(pItems.contains(Manifest.permission.ACCESS_FINE_LOCATION)
			|| pItems.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
		{
			pMsg.append( "\n\n"+getString(R.string.permission_location_sub));
		}



		// メッセージ設定
    	m_pDialog.setDescription( pMsg.toString() );
    	
		// ヘッダーの色指定
		m_pDialog.setHeaderColor( R.color.red_btn_bg_color );
		
		// OKボタン
    	String pNext = getString(R.string.permission_next);
		m_pDialog.setPositive( pNext, new MaterialDialog.SingleButtonCallback(){
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which)
			{
				
				// モードに応じてパーミッションを要求、又はアプリ設定画面へ誘導
				if( iMode == MODE_REQUEST_WINDOW ){
					// The system's answer to this request arrives in onRequestPermissionsResult.
					requestPermissions(pList,PackageManager.PERMISSION_GRANTED);
				}
				else if( iMode == MODE_APP_SETTING )
				{
					Intent in = new Intent();
					in.setFlags( Intent.FLAG_ACTIVITY_NEW_DOCUMENT );
					in.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					String pPackage = "package:"+getPackageName();
					in.setData( Uri.parse(pPackage) );
					// The package: URI opens this app's own settings page, and REQ_CODE_SETTING
					// lets onActivityResult recognise the return.
					startActivityForResult( in, REQ_CODE_SETTING );
				}
				
				// After a click the field is cleared, so the next ShowSettingDialog has nothing to
				// dismiss.
				m_pDialog = null;
			}
		});
		
		m_pDialog.show();
	}
	
	/**
	 * Maps each permission to a display name, keeping array positions; both storage permissions
	 * share one title, as do both location permissions, and any other permission leaves its entry
	 * null.
	 */
	private String[] GetPermissionTitleArr( String[] pSrc ){

    	int iSize = pSrc.length;
    	String[] pDes = new String[ iSize ];
    	for( int ix = 0 ; ix < iSize ; ix ++ )
    	{
    		String pPermission = pSrc[ix];
    		String pTitle = null;
    		
    		// 電話番号を取得
    		if(pPermission.equals(Manifest.permission.READ_PHONE_STATE))
    			pTitle = getString( R.string.permission_phone );
    		// カメラを使用
    		else if(pPermission.equals(Manifest.permission.CAMERA))
    			pTitle = getString( R.string.permission_camera );
    		// Androidアカウントリストの取得
    		else if(pPermission.equals(Manifest.permission.GET_ACCOUNTS))
    			pTitle = getString( R.string.permission_account );
    		// ストレージの追加・読み出し
    		else if( pPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
    				|| pPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    			pTitle = getString( R.string.permission_storage );
			else if( pPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
					|| pPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
				pTitle = getString( R.string.permission_location );
			
    		
    		pDes[ix] = pTitle; 
    	}
    	
    	return pDes;
    }
	
	
	
	
	// onActivityResult
	@Override
	protected void onActivityResult(int iRequest, int iResult, Intent pData){
		
		// Only a return from the settings page is reported, as BACK_SETTING; permission state is
		// not read here, so the listener must check again.
		super.onActivityResult(iRequest, iResult, pData);
		
		// リスナー取得
		if(m_pPermissionListener != null)
		{
			// 設定画面からの戻り
			if(iRequest == REQ_CODE_SETTING)
				m_pPermissionListener.onEvent(BACK_SETTING, null);
		}
	}
	
	
	
	
	/////////**** Run from requestPermissions(...) ****//////
	 /**
	 * Callback received when a permissions request has been completed.
	 *
	 * @param requestCode The request code passed in {@link #requestPermissions(String[], int)}
	 * @param permissions The requested permissions. Never null.
	 * @param grantResults The grant results for the corresponding permissions
	 *     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
	 *     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
	 *
	 * @see #requestPermissions(String[], int)
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int iRequestCode, String[] pPermissions, int[] iGrantResults){
		
		super.onRequestPermissionsResult(iRequestCode, pPermissions, iGrantResults);
		
		// リスナーが設定されている場合のみ処理
		if(m_pPermissionListener != null)
		{
			// Device L (Confarm permissin "ACCEPT")
			int iSize = iGrantResults.length;
			
			// Results are walked in order, and the first denial ends the method with DENY; ALLOW
			// is sent only after every entry passes.
			for(int ix = 0; ix < iSize; ix++){
				int iResult = iGrantResults[ix];
				
				////////*** ターゲットSDKが23未満のとき *****///////
				// バージョンdoes not support requestPermission methods
				int iTargetVersion = getApplicationInfo().targetSdkVersion;
				// For apps targeting below Android 6.0 the grant array is not used, and each
				// permission's current state is read with checkSelfPermission instead.
				if(iTargetVersion < Build.VERSION_CODES.M)
				{
					int iRes = PermissionChecker.checkSelfPermission(this, pPermissions[ix]);
					if(iRes == PackageManager.PERMISSION_GRANTED) iResult = PackageManager.PERMISSION_GRANTED; else iResult = PackageManager.PERMISSION_DENIED;
				}

				////////*********目的のコードバージョンのとき*******//////
				// 以後言えない場合、処理
				else{
					
					// A denial for which the system no longer asks for a rationale is stored as
					// true under the permission's name; OpenSettingWindowIfDenied reads that flag
					// to choose the settings page next time, and commit writes it synchronously.
					boolean bfRes = shouldShowRequestPermissionRationale(pPermissions[ix]);
					// 拒否された場合
					if(bfRes == false && iResult == PackageManager.PERMISSION_DENIED)
					{
						// アプリのプリファレンスに以後言わない項目を登録
						SharedPreferences pPref = this.getSharedPreferences("permission", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = pPref.edit();
						editor.putBoolean(pPermissions[ix], true);
						editor.commit();
					}
				}
				
				
				// Run listener
				if(iResult == DENY)
				{
					m_pPermissionListener.onEvent(iResult, null);
					return;
				}
			}
			// An interrupted request delivers empty arrays and counts as no grant.
			m_pPermissionListener.onEvent(iSize > 0 ? ALLOW : DENY, null);
		}
	}
	
	
	
	@TargetApi(Build.VERSION_CODES.M)
	public boolean isPermissionGranted( String[] pPermissions) {
		// Below Android 6.0 everything counts as granted; otherwise only manifest-declared
		// permissions are checked, so an empty or fully filtered list returns true.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return true;
		}
		
		// 存在する項目のみ抽出されます。
		String[] pResult = ValidatePermissions(pPermissions);
		
		int iSize = pResult.length;
		
		for(int ix = 0; ix < iSize; ix++){
			String pPms = pResult[ix];
			int iStatus = PermissionChecker.checkSelfPermission(this, pPms);
			if(iStatus != PermissionChecker.PERMISSION_GRANTED){
				return false;
			}
			
		}
		
		return true;
	}
	
	private String[] GetPermissionList(){
		PackageInfo packageInfo = null;
		
		// Manifest.xmlに定義されている、システム申請項目を取得
		// 現在のパッケージ名(com.example.packagename)
		PackageManager packageManager = getPackageManager();
		try {
			// Reads the permissions this app's manifest requests, or returns null when the package
			// info cannot be found.
			packageInfo = packageManager.getPackageInfo(
					getPackageName(),
					PackageManager.GET_PERMISSIONS
					);
		} catch (PackageManager.NameNotFoundException e) { 
			// getPackage
			return null;
		}
		// ここで、Manifest.xmlに定義されている、システム申請項目
		// Manifest.xml（パーミッション一覧）
		String[] pList = packageInfo.requestedPermissions;
		
		return pList;
	}
	
	/**
	 * 存在しないパーミッションリストを削除します。
	 */
	private String[] ValidatePermissions( String[] pPermissions ){
		
		// Keeps only the given permissions the manifest declares, in their given order and with
		// any duplicates; asking for CAMERA and RECORD_AUDIO when only CAMERA is declared returns
		// just CAMERA.
		String[] pList = GetPermissionList();

		ArrayList<String> arr = new ArrayList<String>();

		// 指定パーミッションを除外
		int size = pPermissions.length;
		for (int ix =0; ix < size; ix++) {
			String pPermission = pPermissions[ix];
			if(Arrays.asList(pList).contains(pPermission)){
				arr.add(pPermission);
			}
			
		
		}
		
		
		String[] pMs = new String[arr.size()];
		for(int ix = 0; ix < arr.size(); ix++){
			pMs[ix] = arr.get(ix);
			
		}

		return pMs;
	}
}
