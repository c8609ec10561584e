/*
 * Makes a four-digit one-time password when the send button is tapped. It then opens OTP_Activity
 * with that password and the typed mobile number as Intent extras. Nothing is sent or stored here:
 * the "OTP" and "MobileNumber" extras are the only hand-off, so these keys must stay in step with
 * the keys OTP_Activity reads.
 */
package in.brivatro.o3p.nps.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import in.brivatro.o3p.nps.R;

import java.security.SecureRandom;

/**
 * Asks the parent's mobile number and makes a one-time password, which OTP_Activity checks.
 */
public class ForgotPssword extends AppCompatActivity {

    EditText mobileInput;
    Button sendOtpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pssword);
        mobileInput = (EditText) findViewById(R.id.editText_forgot_mobile);
        sendOtpButton = (Button) findViewById(R.id.button_forgot_sendOtp);
        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(9000) gives 0 to 8999, so the code runs from 1000 to 9999 and always has
                // four digits: 0 gives "1000" and 8999 gives "9999".
                String otp = String.valueOf(1000 + new SecureRandom().nextInt(9000));
                Intent otpIntent = new Intent(ForgotPssword.this, OTP_Activity.class);
                otpIntent.putExtra("OTP", otp);
                // Trimmed so stray spaces around the number are not passed on; an empty field
                // still passes an empty string.
                otpIntent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                startActivity(otpIntent);
            }
        });
    }
}
