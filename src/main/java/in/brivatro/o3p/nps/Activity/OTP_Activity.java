/*
 * Checks a one-time code typed by the user against the code passed in the launching Intent under
 * "OTP". The "MobileNumber" extra is kept from that Intent so it can be forwarded. On a match,
 * tapping submit opens ChangePasswordActivity with the mobile number; otherwise it shows a "Wrong
 * OTP" toast and the user can try again.
 */
package in.brivatro.o3p.nps.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.brivatro.o3p.nps.R;

public class OTP_Activity extends AppCompatActivity
{
    EditText otpNumberInput;
    String enteredOtp;
    String expectedOtp;
    Button submitButton;
    String mobileNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_);

        expectedOtp = getIntent().getStringExtra("OTP");
        mobileNumber = getIntent().getStringExtra("MobileNumber");
        Toast.makeText(getApplicationContext(), expectedOtp,Toast.LENGTH_SHORT).show();

        submitButton = (Button)findViewById(R.id.button_SubmitOTP);
        otpNumberInput = (EditText)findViewById(R.id.editText_otp_usernumber);

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                enteredOtp = otpNumberInput.getText().toString();

                Toast.makeText(getApplicationContext(), enteredOtp,Toast.LENGTH_SHORT).show();

                // The comparison is exact and case-sensitive with no trimming, so "1234 " with a
                // trailing space does not match "1234".
                if (expectedOtp.equals(enteredOtp))
                {
                    Intent changePWIntent = new Intent(OTP_Activity.this, ChangePasswordActivity.class);
                     // Forwarded under the same key it was received with.
                     changePWIntent.putExtra("MobileNumber", mobileNumber);
                    startActivity(changePWIntent);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Wrong OTP", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
