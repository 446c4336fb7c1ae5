/*
 * Wraps the raw map a payment call returns and copies its two entries once, at construction.
 * Either one is null when the map lacks that key.
 */
package payresult;

import java.util.Map;

/** Reads the map Alipay's PayTask.payV2 returns: resultStatus ("9000" paid) and result. */
public class PayResult {

    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
