package yuju.yujulibrary;

/*
 * This interface should be implemented by any activity that wants to be notified for changes in yuju state
 */
public interface YujuCallback {
    /*
     * Callback method for handling successful activity of yuju
     */
    void OperacionTerminada();

    /***
     * Callback method for handling error scenarios
     * @param excepcion the exception thrown by system
     */
    void OperacionFallida(Exception excepcion);
}
