/* Stand-in for the AWS SDK's Protocol (AWS's servers can't be reached here). */
package com.amazonaws;

public enum Protocol {
    HTTP, HTTPS
}
