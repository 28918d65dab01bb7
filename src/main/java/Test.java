// This is a Java hello world for using Report Coder DLL library

public class Test
{
    public static void main(String[] args)
    {
        // If init fails, main returns at once, so no report call runs and Repcoder.exit is never
        // reached.
        if (!Repcoder.init())
        {
            System.out.println("Repcoder.init() error ...");
            return;
        }
        else System.out.println("Repcoder.init() OK ...");

        Repcoder.call_report(0, true, "../Samples/Report_24 - long memo.sfm", false);
        // Index 1 pairs with "4" and index 3 pairs with "Norman", position by position.
        Repcoder.call_report_param(0, true, "../Samples/Report_14 - parameters.sfm", false, new int[]{1, 3}, new String[]{"4", "Norman"}, true);

        String desc = Repcoder.get_report_desc("../Samples/Report_25 - statistics.sfm");
        System.out.println("Report description:\n" + desc + "\n");

        String text = Repcoder.create_result("../Samples/Report_17 - blobs.sfm", "fishes.sfr", "This is a result\r\ncreated by repc_create_result");
        // An empty returned string is treated as success; any other text is printed as the error.
        if (text.isEmpty()) System.out.println("Result file: fishes.sfr was created in the current directory ...\n");
        else System.out.println("Error in create_result:\n" + text + "\n");

        Repcoder.explorer(0, true, "../Samples", true, false);

        // Runs last, after every other Repcoder call.
        Repcoder.exit();
    }
}
