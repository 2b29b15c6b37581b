// Stand-in for the crash-reporting SDK's report sender (its builder, as ApplicationController creates
// it); this stand-in reports and records nothing.
package unnamed;

public final class ReportSender {

    public static final class ReportSenderBuilder {
    }
}
