/*
 * Stand-in for WebLogic Server's deployment tool weblogic.Deployer, which the
 * WebLogic delivery adapters run as "java -classpath <weblogic.jar>
 * weblogic.Deployer -adminurl .. -username .. -deploy|-redeploy|-undeploy ..".
 * It deploys nothing: it prints the arguments it was asked with and that the
 * task completed, and exits 0.
 */
package weblogic;

public class Deployer
{
    public static void main(String[] args)
    {
        System.out.println("weblogic.Deployer " + String.join(" ", args));
        System.out.println("Task 0 completed");
    }
}
