import com.taldevia.process.ProcessRunner;

import java.util.Arrays;

/**
 * Runs the command given on the command line in the folder given first, and prints what it said:
 * java -cp target/classes example/RunCommand.java FOLDER COMMAND [ARGUMENT...]
 */
public class RunCommand {

    public static void main(String[] args) throws Exception {
        // args[0] is the folder and args[1] the command; fewer than two arguments throws here.
        ProcessRunner aRunner = new ProcessRunner(args[1], args[0]);
        aRunner.getParameterList().addAll(Arrays.asList(args).subList(2, args.length));
        // With false, error lines are collected in getErrors instead of thrown.
        ProcessRunner.ProcessResult aResult = ProcessRunner.getResult(aRunner, false);
        for (String aInfo : aResult.getInfos())
        {
            System.out.println("info: " + aInfo);
        }
        for (String aError : aResult.getErrors())
        {
            System.out.println("error: " + aError);
        }
    }
}
