// Stand-in for the crash-reporting SDK's configuration (builder with its report-sender field c, as
// ApplicationController sets it); this stand-in reports and records nothing.
package unnamed;

public final class ReporterConfig {

    public static final class ReporterConfigBuilder {
        public ReportSender.ReportSenderBuilder c;
    }
}
