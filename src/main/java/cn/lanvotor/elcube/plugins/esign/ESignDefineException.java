/*
 * Checked exception whose constructors store the message and cause in a separate wrapped
 * Exception, reachable through getE, instead of passing them to the superclass.
 */
package cn.lanvotor.elcube.plugins.esign;

public class ESignDefineException extends Exception{
    private static final long serialVersionUID = 4359180081622082792L;
    private Exception e;

    public ESignDefineException(String msg){
        this.e = new Exception(msg);
    }
    public ESignDefineException(String msg, Throwable cause){
        this.e = new Exception(msg,cause);
    }
    /**
     * Leaves the wrapped exception null until setE assigns one.
     */
    public ESignDefineException(){
        
    }
    public Exception getE() {
        return e;
    }
    public void setE(Exception e) {
        this.e = e;
    }

    
}
