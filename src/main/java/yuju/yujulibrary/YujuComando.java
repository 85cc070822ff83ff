/*
 * Fixed command-name strings, one per action, kept as public constants for shared use.
 */
package yuju.yujulibrary;

public class YujuComando {

    public static final String IniciarSesion = "signin";
    public static final String VerificarPremio = "checkReward";
    public static final String LiberarPremio = "RedeemPrize";
    public static final String LiberarPremioAmigo = "RedeemPrizeFriend";
}
