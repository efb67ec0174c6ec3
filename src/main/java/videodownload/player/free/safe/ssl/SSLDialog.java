/*
 * Shows a full-screen warning for one SSL error held in SslErrorRegistry, found by the id passed
 * in the "SafeSslErrorContext" extra. Both pages are inflated into the same container. The warning
 * page lets the user proceed (optionally switching off future reminders through PreferenceStore),
 * cancel, or open the certificate page, whose confirm button returns to the warning. The state
 * field records which page is shown, so onBackPressed can step back from the certificate page or
 * close from the warning page. An error still unanswered when the activity pauses is cancelled,
 * and the activity finishes instead of staying in the background.
 */
package videodownload.player.free.safe.ssl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import videodownload.player.free.R;
import videodownload.player.free.util.PreferenceStore;
import videodownload.player.free.view.CommonCheckBox;

public class SSLDialog extends Activity implements View.OnClickListener {
    /**
     * Reassigned each time the warning page is inflated; read only when the continue button is
     * pressed.
     */
    private CommonCheckBox neverRemindBox;
    private RelativeLayout contentLayout;
    private LinearLayout infoLayout;
    /**
     * Registry key for the error shown. getLong gives 0 when the extra is missing, and since
     * registry ids start at 1 the lookup then returns null and every handler call is skipped.
     */
    private long contextId;
    /**
     * 0 while the warning page is shown, 1 on the certificate page, -1 after onDestroy;
     * onBackPressed chooses its action from it.
     */
    private int state;
    private SslErrorRegistry registry = SslErrorRegistry.getInstance();
    
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.layout_ssl_dialog);

      Bundle bundle = getIntent().getExtras();
      if (null != bundle) {
          contextId = bundle.getLong("SafeSslErrorContext");
          showWarningRoot();
      }
   }

    @Override
    protected void onPause() {
        super.onPause();

        // Every pause ends here, including the one that follows finish() after a button press.
        // proceed and cancel remove the registry entry, so once a button has answered the error
        // this lookup returns null and the handler is not answered twice.
        if(getPendingError() != null) {
            getPendingError().cancel();
        }
        finish();
    }
   
   private void showWarningRoot(){
       contentLayout = this.findViewById(R.id.layout_ssl_activity);
       showWarningPage();
   }

   @SuppressLint("NewApi")
   private void showWarningPage() {
       //需要重新赋值,防止用户点击返回键　后回到第一页的问题
       state=0;
        //先抹掉原有的所有view，再放具体dialog布局
        contentLayout.removeAllViews();
        // With a non-null root the inflater attaches the layout to contentLayout and returns
        // contentLayout itself, so the lookups below search inside the container.
        View v=LayoutInflater.from(this).inflate(R.layout.dialog_ssl
                , contentLayout);
        v.findViewById(R.id.btn_continue).setOnClickListener(this);
        v.findViewById(R.id.text_continue_tip).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        neverRemindBox = v.findViewById(R.id.cb_never_remind);
       
       //hint
       TextView crashText=v.findViewById(R.id.error_info);
       crashText.setText(getErrorHint());
       
       TextView continuText=v.findViewById(R.id.text_continue_tip);
       continuText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
   }

   @Override
   public void onClick(View v) {
       switch (v.getId()) {
        case R.id.btn_continue:
            // 记住不在提示
            if (neverRemindBox.isChecked())
                PreferenceStore.getInstance().setSslRemindEnabled(false);

            if(getPendingError() != null) {
                getPendingError().proceed();
            }
            finish();
            break;

        case R.id.btn_cancel:
            //ssl停止
            if(getPendingError() != null) {
                getPendingError().cancel();
            }
            finish();
            break;

        case R.id.text_continue_tip:
            showCertificatePage();
            break;

        case R.id.btn_confirm:
            // btn_confirm belongs to the certificate page; rebuilding the warning page also resets
            // state to 0.
            showWarningPage();
            break;
        }
   }

   private void showCertificatePage(){
      // Without a pending error there is no certificate to read, so the click is ignored and the
      // warning page and state 0 stay as they are.
      if (getPendingError()==null||getPendingError().getError()==null) return;
       state=1;
       contentLayout.removeAllViews();
       View v=LayoutInflater.from(this).inflate(R.layout.dialog_ssl_certificate
               , contentLayout);
       v.findViewById(R.id.btn_confirm).setOnClickListener(this);
       
       TextView certificateText=v.findViewById(R.id.certificate_info);
       certificateText.setText(getErrorHint());
       
       LinearLayout issuedToLayout=v.findViewById(R.id.layout_issued_to);
       LinearLayout issuedByLayout=v.findViewById(R.id.layout_issued_by);
       TextView issuedToText=v.findViewById(R.id.issued_to);
       TextView issuedByText=v.findViewById(R.id.issued_by);
       
       TextView validText=v.findViewById(R.id.valid_to);
       issuedToText.getPaint().setFakeBoldText(true);
       issuedByText.getPaint().setFakeBoldText(true);
       validText.getPaint().setFakeBoldText(true);
       
       SslCertificate.DName issuedTo=getPendingError().getError().getCertificate().getIssuedTo();
       SslCertificate.DName issuedBy=getPendingError().getError().getCertificate().getIssuedBy();
       
       String issuedToCName="";
       String issuedToOName="";
       String issuedToUName="";
       
       String issuedByCName="";
       String issuedByOName="";
       String issuedByUName="";
       
       // A missing DName leaves its three strings empty, and the isEmpty checks below then add no
       // rows for it. Each section lists only the name parts that are present, in the order common
       // name, organization, unit.
       if(issuedTo!=null){
           issuedToCName=issuedTo.getCName();
           issuedToOName=issuedTo.getOName();
           issuedToUName=issuedTo.getUName();
       }
       
       if(issuedBy!=null){
           issuedByCName=issuedBy.getCName();
           issuedByOName=issuedBy.getOName();
           issuedByUName=issuedBy.getUName();
       }
       
       if(!TextUtils.isEmpty(issuedToCName)){
           issuedToLayout.addView(createInfoRow(getString(R.string.ssl_common_name)
                   , issuedToCName));
       }
       
       if(!TextUtils.isEmpty(issuedToOName)){
           issuedToLayout.addView(createInfoRow(getString(R.string.ssl_organization)
                   , issuedToOName));
       }
       
       if(!TextUtils.isEmpty(issuedToUName)){
           issuedToLayout.addView(createInfoRow(getString(R.string.ssl_organization_unit)
                   , issuedToUName));
       }
       
       if(!TextUtils.isEmpty(issuedByCName)){
           issuedByLayout.addView(createInfoRow(getString(R.string.ssl_common_name)
                   , issuedByCName));
       }
       
       if(!TextUtils.isEmpty(issuedByOName)){
           issuedByLayout.addView(createInfoRow(getString(R.string.ssl_organization)
                   , issuedByOName));
       }
       
       if(!TextUtils.isEmpty(issuedByUName)){
           issuedByLayout.addView(createInfoRow(getString(R.string.ssl_organization_unit)
                   , issuedByUName));
       }
       
       //validTime
       Date validTo=getPendingError().getError().getCertificate().getValidNotAfterDate();
       Date validFrom=getPendingError().getError().getCertificate().getValidNotBeforeDate();
       
       LinearLayout validLayout=v.findViewById(R.id.layout_valid);
       // The pattern gives year-month-day with dashes in the default locale; the start date row is
       // added before the expiry row.
       SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
       validLayout.addView(createInfoRow(getString(R.string.certificate_time)
               , format.format(validFrom)));
       validLayout.addView(createInfoRow(getString(R.string.valid_until)
               , format.format(validTo)));
   }
   
   /**
    * Returns the same fixed resource text whatever the error is; both pages show it.
    */
   private CharSequence getErrorHint() {
        return getString(R.string.ssl_wrong_hint);
    }
   
   /**
    * Builds one vertical pair, label above value, with top padding from
    * R.dimen.issued_padding_top. An empty label yields null, and a null or empty value is shown as
    * an empty line.
    */
   private LinearLayout createInfoRow(String type,String value){
       if(TextUtils.isEmpty(type)){
           return null;
       }
       if(TextUtils.isEmpty(value)){
           value="";
       }
       
       infoLayout=new LinearLayout(this);
       infoLayout.removeAllViews();
       infoLayout.setOrientation(LinearLayout.VERTICAL);
       infoLayout.setPadding(0, this.getResources().getDimensionPixelSize(R.dimen.issued_padding_top), 0, 0);
       
       TextView typeTextView=new TextView(this);
       typeTextView.setText(type);
       typeTextView.setTextColor(getResources().getColor(R.color.dialog_ssl_text_font_color));
       
       TextView valueTextView=new TextView(this);
       valueTextView.setText(value);
       valueTextView.setTextColor(getResources().getColor(R.color.dialog_ssl_text_font_color));
       
       infoLayout.addView(typeTextView);
       infoLayout.addView(valueTextView);
       
       return infoLayout;
   }
   
   private SslErrorRegistry.PendingSslError getPendingError() {
        // Looked up on every call rather than cached, so it returns null as soon as proceed or
        // cancel removes the entry.
        return registry.getPendingError(contextId);
    }
   
   @Override
   public void onBackPressed() {
       if(state==0){
           finish();
       }else if(state==1){
           showWarningPage();
       }
   }

    @Override
    protected void onDestroy() {
       // -1 matches neither branch of onBackPressed.
       state=-1;
       super.onDestroy();
    }
}
