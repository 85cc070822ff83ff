/*
 * Runs a reward session against a remote server and shows its prize dialogs. Every server call is
 * a Volley JSON POST to the base URL plus the current command, and the command is kept in one
 * static field that also picks the response branch. Sign-in must succeed first, because it stores
 * the transaction token that every other command needs. Checking for a reward then downloads the
 * prize image and opens a coupon dialog. From there the user redeems the prize by email or gives
 * it to a friend in a second dialog. Outcomes go to the most recently supplied YujuCallback, and
 * the token, command, callback, context and friend-dialog flag are static state shared by all of
 * these steps.
 */
package yuju.yujulibrary;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class has server access and maintain reward status, with the callback we communicate if there's an error, if it finishes, it also maintains shared preferences
 */
public class Yuju {
    /**
     * Holds the single instance; it is created on the first obtenerInstancia call and reused
     * afterwards.
     */
    private static Yuju sInstancia;
    /**
     * Base address; getUrlYuju lets the system property yuju.url replace it, then appends the
     * command name.
     */
    private final String urlYuju = "https://api.rewards.example/v2/";
    /**
     * Static context used for dialogs, toasts, the request queue and preferences; each
     * obtenerInstancia call replaces it with the caller's context.
     */
    private static Context sCtx;

    /**
     * Color.TRANSPARENT marks "not set", which makes colocarColorDelApp fall back to the theme's
     * primary color.
     */
    @ColorInt
    private static int baseColor = Color.TRANSPARENT;

    /**
     * An empty string means no session; sign-in fills it, and finishing or failing a transaction
     * sets it back to empty. validarLlamadaAPI gates every command on this value.
     */
    private static String tokenTransaccion = "";
    /**
     * Filled from the "imagenproducto" field of a checkReward response that reports a prize.
     */
    private static String URLImagenCupon = "";
    /**
     * Endpoint name appended to the URL; the response listeners read it again when the reply
     * arrives, so it must not change while a request is pending.
     */
    private static String mcomandoActual;
    /**
     * Keeps the downloaded prize image so the friend dialogs can show it without downloading it
     * again.
     */
    private Bitmap mImageBitmap;
    /**
     * While true, the coupon and friend dismiss listeners leave the transaction open instead of
     * reporting it finished and clearing the token.
     */
    private static boolean dialogoAmigoAbierto = false;
    /**
     * Last callback passed to LlamadaJson; dialog buttons reuse it through ObtenerCallback for the
     * requests they start.
     */
    private static YujuCallback mcallBack;
    /**
     * Spinner shown for every command except signin; the response path for that command dismisses
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Both dialogs are set to null by their own dismiss listeners.
     */
    private Dialog dialogoCupon,dialogoAmigo;

    /**
     * Only obtenerInstancia calls this, so state lives in one object plus the static fields.
     */
    private Yuju(Context context) {
        sCtx = context;
    }

    /**
     * Singleton, only one instance of this class will be created and returned
     *
     * @param context is the context that this method needs to do its operations
     * @return returns this class model.
     */

    public static synchronized Yuju obtenerInstancia(Context context) {
        // The first call creates the instance; later calls only swap the context, so the token and
        // callback survive a change of activity.
        if (sInstancia == null) {
            sInstancia = new Yuju(context);
        } else {
            sCtx = context;
        }
        return sInstancia;
    }


    /**
     * This method is responsible for opening the session and its successful completion is required for the rest of the user to call.
     *
     * @param idAplicacion  is the application id
     * @param llaveAplicacion is the application key
     * @param callback      is the callback manager of the results of this operation
     */

    public void iniciarSesion(String idAplicacion, String llaveAplicacion, YujuCallback callback) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("idApplication", idAplicacion);
            obj.put("keyApplication", llaveAplicacion);
            // The command must be set before LlamadaJson, because the URL, the validation and the
            // response branch are all derived from it.
            AsignarComandoActual("signin");
            LlamadaJson(obj, callback);

        } catch (JSONException e) {
            // If the body cannot be built, no request is sent and the callback is not invoked.
            e.printStackTrace();
        }
    }


    /**
     * This method verifies with the server if there's prize.
     * @param callback is the callback manager of the results of this operation
     */

    public void verificarPremio(YujuCallback callback) {
        try {
            JSONObject obj = new JSONObject();
            // With no session this is empty, and validarLlamadaAPI rejects the call before
            // anything is sent.
            obj.put("token", tokenTransaccion);
            AsignarComandoActual("checkReward");
            LlamadaJson(obj, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method send the information to the server to try to earn the prize
     *
     * @param email         is the user's email
     * @param DNI is the user's id number
     * @param callback      is the callback manager of the results of this operation
     */
    private void liberarPremio(String email, String DNI, YujuCallback callback) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("token", tokenTransaccion);
            obj.put("email", email);
            // The redeem button passes an empty string here.
            obj.put("dni",DNI);
            AsignarComandoActual("RedeemPrize");
            LlamadaJson(obj, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs right after the request is queued, whatever the server later answers, so
        // colocarEmailPorDefecto can prefill this address on the next coupon.
        YujuPreferences.saveEmail(sCtx,email);
    }


    /**
     * This method sends the information to a Friend so they can try to get the prize.
     *
     * @param nombre is the friends name
     * @param email    is the friends email
     * @param callback is the callback manager of the results of this operation
     */

    private void liberarPremioAmigo(String nombre, String email, YujuCallback callback) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("token", tokenTransaccion);
            obj.put("nombre", nombre);
            obj.put("email", email);
            AsignarComandoActual("RedeemPrizeFriend");
            LlamadaJson(obj, callback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * This method returns the token with which the server validates the current transaction
     *
     * @return returns the token
     */
    public static String obtenerToken() {
        // Returns an empty string when no session is open.
        return tokenTransaccion;
    }

    /**
     * This method is responsible for making the JsonObjectRequest to the server
     *
     * @param params is the parameters with which server will request the call
     */
    private void LlamadaJson(JSONObject params, YujuCallback callback) {
        String url = getUrlYuju();
        // Stored statically so the response listeners and later dialog buttons report to this
        // callback.
        AsignarCallback(callback);
        // When this returns false, validarLlamadaAPI has already sent OperacionFallida and no
        // request is queued.
        if (validarLlamadaAPI()) {
            // Sign-in runs silently; the other commands show a spinner with the rotating heart
            // layout over a transparent background.
            if (!ObtenerComandoActual().equals("signin")) {
                progressDialog = new ProgressDialog(sCtx);
                progressDialog.show();
                progressDialog.setContentView(R.layout.yuju_rueda);
                progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.fondo_cupon_transparente);
                ImageView iviHearth = (ImageView) progressDialog.findViewById(R.id.iviHearth);
                iviHearth.startAnimation(AnimationUtils.loadAnimation(sCtx, R.anim.rotate_infinite));

            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only the two redeem commands close the spinner here. For
                                // checkReward it stays up until ManejarRespuestaAPI or the image
                                // download decides the outcome.
                                if (!ObtenerComandoActual().equals("signin")&&!ObtenerComandoActual().equals("checkReward")) {
                                    progressDialog.dismiss();
                                }
                                ManejarRespuestaAPI(response);

                            } catch (Exception e) {
                                // If handling the response throws, the spinner is closed for every
                                // command except signin before the failure is reported.
                                if (!ObtenerComandoActual().equals("signin")) {
                                    progressDialog.dismiss();
                                }
                                ObtenerCallback().OperacionFallida(e);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every VolleyError, whatever its cause, is reported with this same
                            // fixed no-connection message.
                            Exception ex = new Exception("El dispositivo móvil no tiene conexión a internet en estos momentos.");
                            if (!ObtenerComandoActual().equals("signin")) {
                                progressDialog.dismiss();
                            }
                            ObtenerCallback().OperacionFallida(ex);
                        }
                    });
            YujuColaSingleton.obtenerInstancia(sCtx).agregarARequestQueue(jsObjRequest);
        }
    }

    /**
     * This method validate certain rules of operation so that call of the api, can be done correctly.
     *
     * @return indicates whether the call can be made
     */
    private boolean validarLlamadaAPI() {
        // A command not listed below passes unchecked.
        boolean respuesta = true;
        switch (ObtenerComandoActual()) {
            case "signin":
                // A second sign-in is refused while a token exists, so a transaction has to be
                // finished or cleared before a new session starts.
                if (!tokenTransaccion.equals("")) {
                    respuesta = false;
                    ObtenerCallback().OperacionFallida(new Exception("Usted ya ha iniciado una sesión"));
                }
                break;
            case "checkReward":
                // checkReward and both redeem commands require a token from a successful sign-in.
                if (tokenTransaccion.equals("")) {
                    respuesta = false;
                    ObtenerCallback().OperacionFallida(new Exception("Usted no ha iniciado sesión"));

                }
                break;
            case "RedeemPrize":
                if (tokenTransaccion.equals("")) {
                    respuesta = false;
                    ObtenerCallback().OperacionFallida(new Exception("Usted no ha iniciado sesión"));
                }
                break;
            case "RedeemPrizeFriend":
                if (tokenTransaccion.equals("")) {
                    respuesta = false;
                    ObtenerCallback().OperacionFallida(new Exception("Usted no ha iniciado sesión"));
                }
                break;
        }
        return respuesta;
    }

    /**
     * This method manages the response that the server returns to a request.
     *
     * @param respuesta is the response returned by the server
     */
    private void ManejarRespuestaAPI(JSONObject respuesta) {
        // Branches on the command read at the moment the reply arrives.
        switch (ObtenerComandoActual()) {
            case "signin":
                try {
                    // "1" in "exito" means success; a missing key throws JSONException, which is
                    // caught below and passed to OperacionFallida.
                    if (respuesta.getString("exito").equals("1")) {
                        tokenTransaccion = respuesta.getString("token");
                        // A new session starts with the friend flow closed.
                        dialogoAmigoAbierto = false;
                        ObtenerCallback().OperacionTerminada();
                    } else {
                        // Default text, replaced by the server's "mensajeerror" when that key is
                        // present.
                        String mensajeError = "No se pudo iniciar sesión. Por favor verificar que está enviando correctamente el Id y llave de su aplicación";
                        try{
                            mensajeError = respuesta.getString("mensajeerror");
                        }
                        catch(Exception e){

                        }
                        // Thrown only so the catch below delivers it to OperacionFallida.
                        throw new Exception(mensajeError);
                    }

                } catch (Exception e) {
                    ObtenerCallback().OperacionFallida(e);
                }

                break;
            case "checkReward":
                try {
                    String exito = respuesta.getString("exito");
                    // Read before "exito" is checked, so a reply missing "haypremio" goes to the
                    // failure path even when "exito" is not "1".
                    String hayPremio = respuesta.getString("haypremio");
                    if(exito.equals("1")) {
                        if (hayPremio.equals("1")) {

                            // The spinner stays open here; CargarDatosCupon closes it once the
                            // image request succeeds or fails.
                            URLImagenCupon = respuesta.getString("imagenproducto");
                            CargarDatosCupon();
                        }
                        else {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            ObtenerCallback().OperacionTerminada();
                            // Cleared after the callback, so obtenerToken still returns the token
                            // inside OperacionTerminada.
                            tokenTransaccion = "";
                        }
                    }
                    else{
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // This branch keeps the token, so verificarPremio can be called again in
                        // the same session.
                        Exception e = new Exception("No se pudo verificar correctamente el premio");
                        ObtenerCallback().OperacionFallida(e);
                    }
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    ObtenerCallback().OperacionFallida(e);
                    // A malformed reply ends the session by clearing the token.
                    tokenTransaccion = "";
                }
                break;
            case "RedeemPrize":
                try {
                    String exito = respuesta.getString("exito");
                    if(exito.equals("1")){
                        // Clearing the token before dismissing means the coupon's dismiss listener
                        // skips OperacionTerminada. The callback then fires only once, when the
                        // toast timer in onMostrarMensajesNuevos finishes.
                        tokenTransaccion = "";
                        dialogoCupon.dismiss();
                        onMostrarMensajesNuevos(respuesta.optString("mensajeerror"),false);

                    }
                    else if(exito.equals("2")){
                        // "2" sets the flag before dismissing so the dismiss listener keeps the
                        // token. After the toast, onMostrarMensajesNuevos opens the friend dialog
                        // automatically.
                        dialogoAmigoAbierto = true;
                        dialogoCupon.dismiss();
                        onMostrarMensajesNuevos(respuesta.optString("mensajeerror"),true);

                        }
                    else{
                        // For any other code the coupon dialog stays open for another try, while
                        // the token is cleared and the server message is reported. A missing
                        // "mensajeerror" throws and reaches the catch instead.
                        String mensajeError = respuesta.getString("mensajeerror");
                        ObtenerCallback().OperacionFallida(new Exception(mensajeError));
                        tokenTransaccion = "";
                    }
                } catch (Exception e) {
                    ObtenerCallback().OperacionFallida(e);
                }
                break;
            case "RedeemPrizeFriend":
                try {

                    String exito = respuesta.getString("exito");

                    if(exito.equals("1")){
                        // Same ordering as the email redeem: the token is cleared before the
                        // dismiss, so the listener does not report completion and the toast timer
                        // does.
                        tokenTransaccion = "";
                        dialogoAmigo.dismiss();
                        onMostrarMensajesNuevos(respuesta.optString("mensajeerror"),false);
                    }
                    else if(exito.equals("2")){
                        // The flag keeps the transaction open through this dismiss; the friend
                        // dismiss listener then resets it to false, and the timer reopens a fresh
                        // friend dialog.
                        dialogoAmigoAbierto = true;
                        dialogoAmigo.dismiss();
                        onMostrarMensajesNuevos(respuesta.optString("mensajeerror"),true);
                    }
                    else{
                        String mensajeError = respuesta.getString("mensajeerror");
                        // The friend dialog stays open and the token is kept; the message is shown
                        // as a toast and also sent to OperacionFallida through the throw.
                        MostrarMensajeTextual(mensajeError,"Liberar Premio");
                        throw new Exception(mensajeError);
                    }
                } catch (Exception e) {
                    ObtenerCallback().OperacionFallida(e);
                }
                break;
        }

    }

    /**
     * Returns in variable format the Url of the server
     *
     * @return returns the url of the server
     */
    private String getUrlYuju() {
        // With no property set, the checkReward command resolves to the base address followed by
        // "checkReward".
        return System.getProperty("yuju.url", urlYuju) + mcomandoActual;
    }

    /**
     * The callback and command accessors are synchronized on the class, so each read or write of
     * these shared fields is atomic.
     */
    private static synchronized void AsignarCallback(YujuCallback callback) {
        mcallBack = callback;
    }

    private static synchronized YujuCallback ObtenerCallback() {
        return mcallBack;
    }

    private static synchronized void AsignarComandoActual(String comando) {
        mcomandoActual = comando;
    }

    private static synchronized String ObtenerComandoActual() {
        return mcomandoActual;
    }


    /**
     * This method is responsible for downloading the prize image and display it in the dialog box.
     */
    private void CargarDatosCupon() {
        // The 0, 0 size limits make Volley decode the image at full size; the null config uses
        // Volley's default bitmap config.
        ImageRequest request = new ImageRequest(URLImagenCupon,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Closes the spinner that the checkReward request left open.
                        if(progressDialog!=null)
                            progressDialog.dismiss();
                        // Kept for the friend dialogs, which are built later from this bitmap.
                        mImageBitmap = bitmap;

                        dialogoCupon = new Dialog(sCtx,R.style.CustomDialog);
                        dialogoCupon.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogoCupon.setContentView(R.layout.yuju_cupon);

                        YujuUtils.setupYujuDialog(sCtx,dialogoCupon);

                        ImageView imvPremio = (ImageView) dialogoCupon.findViewById(R.id.imgPremio);
                        imvPremio.setImageBitmap(bitmap);

                        ImageView btnCerrarCupon = (ImageView) dialogoCupon.findViewById(R.id.btnCerrar);
                        ImageView iviGift = (ImageView) dialogoCupon.findViewById(R.id.iviGift);
                        EditText txtEmail = (EditText) dialogoCupon.findViewById(R.id.txtEmail);
                        TextView tviPoliticas = (TextView) dialogoCupon.findViewById(R.id.tviPoliticas);
                        Button btnGetReward = (Button) dialogoCupon.findViewById(R.id.btnGetReward);

                        // These helpers look up views in dialogoCupon, so the dialog has to be
                        // assigned and its content view set before they run.
                        colocarEmailPorDefecto(txtEmail);
                        agregarListenerABotonCerrar(btnCerrarCupon);
                        agregarListenerABotonLiberar(btnGetReward);
                        agregarListenerABotonRegalarAmigo(iviGift);
                        agregarListenerOnDismissCupon();
                        agregarListenerAbrirPoliticas(tviPoliticas);

                        ImageView iviIcon = (ImageView) dialogoCupon.findViewById(R.id.iviIcon);

                        colocarIconoDeLaAplicacion(iviIcon);
                        // Needs the coupon layout's llaContent and btnGetReward backgrounds, so it
                        // runs after setContentView.
                        colocarColorDelApp();
                        dialogoCupon.getWindow().setBackgroundDrawableResource(R.drawable.fondo_cupon_transparente);
                        // Only the close button, the redeem flow or the back key can close the
                        // coupon.
                        dialogoCupon.setCanceledOnTouchOutside(false);
                        try{
                            dialogoCupon.show();
                        }
                        catch(Exception ex) {
                            // If the dialog cannot be shown the failure is reported, but the token
                            // stays set.
                            ObtenerCallback().OperacionFallida(new Exception("EL cupón no pudo mostrarse. " + ex.getMessage()));
                        }
                    }
                }, 0, 0, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progressDialog!=null)
                            progressDialog.dismiss();
                        // A failed image download ends the transaction before the failure is
                        // reported.
                        tokenTransaccion = "";
                        ObtenerCallback().OperacionFallida(new Exception("No se pudo descargar la imagen " + URLImagenCupon + " ->" + error.getMessage()));
                    }
                });
        YujuColaSingleton.obtenerInstancia(sCtx).agregarARequestQueue(request);
    }

    /**
     * This method adds a Listener to the close button of the coupon in question.
     *
     * @param btn is the button that shuts down the coupon
     */
    private void agregarListenerABotonCerrar(View btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dismiss listener added in agregarListenerOnDismissCupon then finishes the
                // transaction, unless the friend flow is active.
                dialogoCupon.dismiss();
            }
        });
    }


    /**
     * A listener is added to deliver the reward to the registered user according to the data entered in the email
     *
     * @param btn is the button to confirm the retrieval of the prize
     */
    private void agregarListenerABotonLiberar(View btn) {
        // Looked up once when the listener is attached; the click reads the field's current text.
        final TextView txtEmail = (TextView) dialogoCupon.findViewById(R.id.txtEmail);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A blank or whitespace-only address is ignored with no message. Otherwise the
                // untrimmed text is sent with an empty DNI.
                if (!txtEmail.getText().toString().trim().equals("")) {
                    Yuju.this.liberarPremio(txtEmail.getText().toString(), "", ObtenerCallback());
                }
            }
        });
    }


    /**
     * A friend listener is added that opens a modal window where the user can enter his data to grant the reward.
     *
     * @param btn is the button that opens a dialog box
     */
    private void agregarListenerABotonRegalarAmigo(View btn) {
        btn.setClickable(true);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The coupon's dismiss listener is posted and runs after this click handler
                // returns. By then dialogoAmigoAbierto has been set true further down, so the
                // token is kept for the friend request.
                dialogoCupon.dismiss();
                dialogoAmigo = new Dialog(sCtx,R.style.CustomDialog);
                dialogoAmigo.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialogoAmigo.getWindow().getAttributes().windowAnimations = R.style.YujuAnimacionCupon;
                dialogoAmigo.setContentView(R.layout.yuju_cupon_amigo_vertical);
                YujuUtils.setupYujuDialog(sCtx,dialogoAmigo);

                ImageView btnCerrarCupon = (ImageView) dialogoAmigo.findViewById(R.id.btnCerrarDialogoAmigo);
                Button btnLiberar = (Button) dialogoAmigo.findViewById(R.id.btnEnviarAmigo);
                ImageView iviPremio = (ImageView) dialogoAmigo.findViewById(R.id.iviPremio);
                TextView tviPoliticas = (TextView) dialogoAmigo.findViewById(R.id.tviPoliticas);

                agregarListenerABotonCerrarAmigo(btnCerrarCupon);
                agregarListenerABotonEnviarAmigo(btnLiberar);
                agregarListenerDismissDialogoAmigo();
                agregarListenerAbrirPoliticas(tviPoliticas);
                iviPremio.setImageBitmap(mImageBitmap);
                dialogoAmigoAbierto = true;
                dialogoAmigo.getWindow().setBackgroundDrawableResource(R.drawable.fondo_cupon_transparente);
                dialogoAmigo.setCanceledOnTouchOutside(false);
                dialogoAmigo.show();
            }
        });
    }

    /**
     * Reports completion only when the token is still set, so a coupon closed after a successful
     * redeem, whose token is already cleared, does not call OperacionTerminada twice.
     */
    private void agregarListenerOnDismissCupon() {
        dialogoCupon.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!dialogoAmigoAbierto) {
                    if(tokenTransaccion.length() > 0)
                        ObtenerCallback().OperacionTerminada();
                    tokenTransaccion = "";
                }
                // Dropping the reference lets the next checkReward build a new coupon.
                dialogoCupon = null;
            }
        });
    }

    private void agregarListenerABotonCerrarAmigo(View btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the flag first makes the dismiss listener end the transaction and
                // report completion.
                dialogoAmigoAbierto = false;
                dialogoAmigo.dismiss();
            }
        });
    }


    /**
     * This method attaches a listener to the button, and leads to send the corresponding data to the server to give the prize.
     *
     * @param btn is the button that confirms the delivery of the prize
     */
    private void agregarListenerABotonEnviarAmigo(View btn) {
        // Name and email are sent as typed, with no check for empty fields.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TextView txtNombreAmigo = (TextView) dialogoAmigo.findViewById(R.id.txtNombreDialogoAmigo);
                TextView txtEmailAmigo = (TextView) dialogoAmigo.findViewById(R.id.txtEmailDialogoAmigo);
                liberarPremioAmigo(txtNombreAmigo.getText().toString(), txtEmailAmigo.getText().toString(), ObtenerCallback());
            }
        });
    }


    /**
     * This method adds a dismiss listener to the friend dialog; unless the friend dialog stays open, it finishes the current transaction and clears its token.
     */
    private void agregarListenerDismissDialogoAmigo() {
        // Whatever the flag was, the listener resets it to false after deciding, so a later friend
        // dialog starts from a closed state.
        dialogoAmigo.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!dialogoAmigoAbierto) {
                    if(tokenTransaccion.length() > 0)
                        ObtenerCallback().OperacionTerminada();
                    tokenTransaccion = "";
                }
                dialogoAmigo = null;
                dialogoAmigoAbierto = false;
            }
        });
        // The back key closes the friend dialog as its close button does.
        dialogoAmigo.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The cancel message is posted before the dismiss message, so the flag is already
                // false when the dismiss listener checks it.
                dialogoAmigoAbierto = false;
            }
        });
    }

    /**
     * Opens the privacy policy page with an ACTION_VIEW intent started from the stored context.
     */
    private void agregarListenerAbrirPoliticas(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://rewards.example/politicaprivacidad"));
                sCtx.startActivity(viewIntent);
            }
        });
    }

    /**
     * If the package lookup fails, the image view is left as it was.
     */
    private void colocarIconoDeLaAplicacion(ImageView imageView) {
        try {
            Drawable icon = sCtx.getPackageManager().getApplicationIcon(sCtx.getPackageName());
            imageView.setImageDrawable(icon);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
    }

    /**
     * Prefers the email saved by liberarPremio. Otherwise it uses the first device account whose
     * name matches the email pattern, and any exception leaves the field empty.
     */
    private void colocarEmailPorDefecto(EditText editText) {
        String savedEmail = YujuPreferences.getEmail(sCtx);
        if(!TextUtils.isEmpty(savedEmail)) {
            editText.setText(savedEmail);
        }
        else {
            try {
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                Account[] accounts = AccountManager.get(sCtx).getAccounts();
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        editText.setText(account.name);
                        break;
                    }
                }
            } catch (Exception e) {
                editText.setText("");
            }
        }
    }

    public void setBasecolor(@ColorInt int baseColor){
        // baseColor is static, so the value set here applies to every later coupon, whichever
        // instance call set it.
        this.baseColor = baseColor;
    }

    /**
     * Casts the view backgrounds to GradientDrawable, so the layout's llaContent and btnGetReward
     * backgrounds must be shape drawables.
     */
    private void colocarColorDelApp(){
        // Dialog background color
        ((GradientDrawable)dialogoCupon.findViewById(R.id.llaContent).getBackground()).setColor(ContextCompat.getColor(sCtx,R.color.dialog_background));

        // Because transparent means "not set", an integrator cannot choose a fully transparent
        // button.
        if(baseColor != Color.TRANSPARENT){
            // Base color is given by integrator
            ((GradientDrawable)dialogoCupon.findViewById(R.id.btnGetReward).getBackground()).setColor(baseColor);
        }
        else{
            try {
                // Base color is not given. Get primary color from app
                TypedValue typedValue = new TypedValue();
                // Resolves colorPrimary from the context's theme; a resolved value of 0 falls back
                // to red.
                sCtx.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                int primaryColor = typedValue.data;
                if(primaryColor == 0) {
                    ((GradientDrawable)dialogoCupon.findViewById(R.id.btnGetReward).getBackground()).setColor(Color.RED);
                }
                else{
                    ((GradientDrawable)dialogoCupon.findViewById(R.id.btnGetReward).getBackground()).setColor(primaryColor);
                }
            }
            catch(Exception e){
                ((GradientDrawable)dialogoCupon.findViewById(R.id.btnGetReward).getBackground()).setColor(Color.RED);
            }
        }
    }

    /**
     * Shows the text as a long toast; the friend redeem failure branch uses it.
     */
    private void MostrarMensajeTextual(String mensaje, String titulo) {
        Toast toast = Toast.makeText(sCtx, mensaje, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Re-shows a short toast for about three seconds. With a 3000 ms total and 1000 ms interval,
     * onTick fires near 0, 1 and 2 seconds and onFinish near 3. onFinish cancels the toast and
     * then either opens the friend dialog or reports completion.
     */
    private void onMostrarMensajesNuevos(String mensaje, final boolean isLevantaCupon) {
        final Toast toast;
        toast = Toast.makeText(sCtx, mensaje, Toast.LENGTH_SHORT);
        CountDownTimer ctimer;
        ctimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
                if(isLevantaCupon){
                    cuponAmigoVerticalAutomatico();
                }
                else{
                    ObtenerCallback().OperacionTerminada();
                }

            }
        };
        ctimer.start();
    }

    /**
     * Builds the same friend dialog as the gift button but leaves dialogoAmigoAbierto untouched,
     * so the value left by the preceding redeem step applies when it closes.
     */
    private void cuponAmigoVerticalAutomatico() {
        dialogoAmigo = new Dialog(sCtx,R.style.CustomDialog);
        dialogoAmigo.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogoAmigo.getWindow().getAttributes().windowAnimations = R.style.YujuAnimacionCupon;
        dialogoAmigo.setContentView(R.layout.yuju_cupon_amigo_vertical);
        YujuUtils.setupYujuDialog(sCtx,dialogoAmigo);

        ImageView btnCerrarCupon = (ImageView) dialogoAmigo.findViewById(R.id.btnCerrarDialogoAmigo);
        Button btnLiberar = (Button) dialogoAmigo.findViewById(R.id.btnEnviarAmigo);
        ImageView iviPremio = (ImageView) dialogoAmigo.findViewById(R.id.iviPremio);
        TextView tviPoliticas = (TextView) dialogoAmigo.findViewById(R.id.tviPoliticas);

        agregarListenerABotonCerrarAmigo(btnCerrarCupon);
        agregarListenerABotonEnviarAmigo(btnLiberar);
        agregarListenerDismissDialogoAmigo();
        agregarListenerAbrirPoliticas(tviPoliticas);
        iviPremio.setImageBitmap(mImageBitmap);
        dialogoAmigo.getWindow().setBackgroundDrawableResource(R.drawable.fondo_cupon_transparente);
        dialogoAmigo.setCanceledOnTouchOutside(false);
        dialogoAmigo.show();
    }

}
