/*
 * Stand-in for the BEA WebLogic Portal content bulk loader
 * com.bea.content.loader.bulk.BulkLoader, which BulkLoaderAdapter runs as
 * "java -classpath <loaderClasspath> com.bea.content.loader.bulk.BulkLoader
 * -verbose -repository .. -application .. -url .. -user .. -password .. -d <base>
 * [-deletePath] <path>". It loads nothing: it prints what it was asked to load
 * or delete and exits 0.
 */
package com.bea.content.loader.bulk;

public class BulkLoader
{
    public static void main(String[] args)
    {
        System.out.println("BulkLoader " + String.join(" ", args));
        System.out.println((args[args.length - 2].equals("-deletePath") ? "Deleted " : "Loaded ") + args[args.length - 1]);
    }
}
