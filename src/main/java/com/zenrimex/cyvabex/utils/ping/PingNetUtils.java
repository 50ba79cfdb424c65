/*
 * Runs the system ping command for a PingRequest and parses its standard output line by line,
 * appending each line to the request's output buffer and writing average delay, packet loss and
 * success back into the same request, which is then returned. Delay comes from time= lines and
 * loss from the summary packet loss line; the exit code decides success, and -1 or -2 mark values
 * that could not be obtained.
 */
package com.zenrimex.cyvabex.utils.ping;

import com.zenrimex.cyvabex.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingNetUtils {

    public static PingRequest ping(PingRequest pingRequest) {
        Process process = null;
        BufferedReader successReader = null;
        float delaySum = 0;
        int loopCount = 0;
        // Example: count 4 and timeout 5 give "ping -c 4 -w 5 " followed by the host; -c limits
        // the replies and -w the run's total seconds.
        String command = "ping -c " + pingRequest.getCount() + " -w " + pingRequest.getTimeout() + " " + pingRequest.getHost();

        try {
            process = Runtime.getRuntime().exec(command);
            if (process != null) {
                successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String lineStr;
                // Only standard output is read; standard error is not consumed.
                while ((lineStr = successReader.readLine()) != null) {
                    appendLine(pingRequest.getOutput(), lineStr);
                    String timeString = parseTime(lineStr);
                    if (timeString != null) {
                        try {
                            // avgDelay holds the running sum until the loop ends. Example: replies
                            // of 10.2 and 11.8 ms sum to 22.0 with loopCount 2.
                            delaySum += Float.valueOf(timeString);
                            loopCount++;
                        } catch (NumberFormatException e) {
                            // An unparsable time sets the sum to -2 and is not counted as a reply.
                            delaySum = -2;
                        }
                        pingRequest.setAvgDelay(delaySum);
                    }
                    String packetLossStr = parseLoss(lineStr);
                    if (packetLossStr != null) {
                        // Stays -2 when the percentage does not parse.
                        float packetLoss = -2;
                        try {
                            packetLoss = Float.valueOf(packetLossStr);
                        } catch (NumberFormatException e) {
                        }
                        pingRequest.setPacketLoss(packetLoss);
                    }
                }
                if (loopCount > 0) {
                    // Turns the sum into the mean, 22.0 / 2 = 11.0 in the example; with no parsed
                    // replies the value is left as set.
                    pingRequest.setAvgDelay(pingRequest.getAvgDelay()/loopCount);
                }

                // Called after the output has been read to its end; exit status 0 marks success
                // and any other status marks failure.
                int status = process.waitFor();
                if (status == 0) {
                    appendLine(pingRequest.getOutput(), "exec cmd success:" + command);
                    pingRequest.setSuccess(true);
                } else {
                    appendLine(pingRequest.getOutput(), "exec cmd fail:" + status);
                    // Values still 0 after a non-zero exit are replaced by -1 to mark them as not
                    // obtained.
                    if (pingRequest.getAvgDelay() == 0) {
                        pingRequest.setAvgDelay(-1);
                    }
                    if (pingRequest.getPacketLoss() == 0) {
                        pingRequest.setPacketLoss(-1);
                    }
                    pingRequest.setSuccess(false);
                }
            } else {
                appendLine(pingRequest.getOutput(), "ping fail:process is null.");
                pingRequest.setAvgDelay(-1);
                pingRequest.setPacketLoss(-1);
                pingRequest.setSuccess(false);
            }
            appendLine(pingRequest.getOutput(), "exec finished.");
        } catch (Exception e) {
            // On an exception only its text is appended; success, delay and loss keep whatever was
            // set before it.
            appendLine(pingRequest.getOutput(), "exec cmd fail:" + e.toString());
        } finally {
            // destroy() ends the ping if an exception left it running, and the reader is closed
            // after it.
            if (process != null) {
                process.destroy();
            }
            if (successReader != null) {
                try {
                    successReader.close();
                } catch (IOException e) {
                    log(String.valueOf(e));
                }
            }
        }

        log("ResultBuffer:" + pingRequest.getOutput().toString());
        return pingRequest;
    }

    private static void appendLine(StringBuffer sBuffer, String line) {
        if (sBuffer != null) {
            sBuffer.append(line);
            sBuffer.append("\n");
        }
    }

    /**
     * Example: "64 bytes from h: icmp_seq=1 ttl=57 time=12.3 ms" yields "12.3"; the summary line's
     * "time 3004ms" has no "=", so it is not matched.
     */
    private static String parseTime(String stringBuffer) {
        String[] t = stringBuffer.split("\n");
        for (String line : t) {
            if (line.contains("time=")) {
                return line.substring(line.indexOf("time=") + 5).replace("ms", "").trim();
            }
        }
        return null;
    }

    /**
     * Example: "4 packets transmitted, 3 received, 25% packet loss, time 3004ms" is cut before
     * "packet loss", then after its last comma, giving "25".
     */
    private static String parseLoss(String stringBuffer) {
        String[] loss = stringBuffer.split("\n");
        for (String line : loss) {
            if (line.contains("packet loss")) {
                String t = line.substring(0, line.indexOf("packet loss"));
                t = t.substring(t.lastIndexOf(",") + 1).replace("%", "").trim();
                return t;
            }
        }
        return null;
    }

    private static void log(String msg) {
        Logger.info( "PingNetUtils", msg);
    }
}
