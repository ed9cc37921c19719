/*
 * Pairs an int number with an ErrorCode so that a failure can travel as a Serializable Intent
 * extra; toString prints the number, a space, then the code's text.
 */
package com.nordelin.ads.reward;

import com.nordelin.ads.ErrorCode;

import java.io.Serializable;

public class RewardError implements Serializable {
    private int number;
    private ErrorCode err;

    public RewardError(int channel, ErrorCode errCode){
        number = channel;
        err = errCode;
    }

    public int getErrorNumber() { return number; }
    public ErrorCode getErrorCode() { return err; }

    @Override
    public String toString(){
        return number + " " + err.toString();
    }
}
