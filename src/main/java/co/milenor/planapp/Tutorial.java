/*
 * Shows the tutorial layout. Its finish button opens MainActivity with one extra telling it where
 * to land, then closes the tutorial.
 */
package co.milenor.planapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shows how the app works. Its end opens MainActivity on preferences when it came from the email
 * sign-up (REGISTRO_CORREO "SI"), otherwise on settings (VOLVER_MENU "SI").
 */
public class Tutorial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        findViewById(R.id.btn_terminar_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main = new Intent(Tutorial.this, MainActivity.class);
                // Calling equals on "SI" sends a missing extra, which reads as null, down the
                // settings path.
                if ("SI".equals(getIntent().getStringExtra("REGISTRO_CORREO"))) {
                    main.putExtra("REGISTRO_CORREO", "SI");
                } else {
                    main.putExtra("VOLVER_MENU", "SI");
                }
                // CLEAR_TOP closes the activities above an existing MainActivity instead of
                // stacking a new one over them. finish then drops the tutorial from the back
                // stack.
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                finish();
            }
        });
    }
}
