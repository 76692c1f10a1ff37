/*
 * Rule that picks which editions of a branch to archive; every constructor passes straight through
 * to TArEditionsRuleBase, which holds the rule's settings and checks them. Only toString is
 * specific to this class: it describes the rule in archive terms.
 */
package com.melvaza.deploy.archive;

import java.util.List;

public class TArchiveEditionsRule extends TArEditionsRuleBase {

    public TArchiveEditionsRule() {
    }

    public TArchiveEditionsRule(boolean bEnable) {
        super(bEnable);
    }

    public TArchiveEditionsRule(List editions) throws TArPolicyParamException {
        super(editions);
    }

    public TArchiveEditionsRule(int arIfOlderThanType, int arIfOlderThanLen) throws TArPolicyParamException {
        super(arIfOlderThanType, arIfOlderThanLen);
    }

    public TArchiveEditionsRule(int numOldestEditions) throws TArPolicyParamException {
        super(numOldestEditions);
    }

    public TArchiveEditionsRule( TArchiveEditionsRule from) throws TArPolicyParamException {
        super(from);
    }

    public TArchiveEditionsRule(TArEditionsRuleBase from) throws TArPolicyParamException {
        super(from);
    }

    /**
     * Maps the base class's operation code to text: 0 disabled, 1 all unarchived editions, 2
     * editions older than a period, 3 the N oldest unarchived editions, 4 an explicit list; any
     * other code prints "Unknown.".
     */
    public String toString() {
        String ls;
        switch (getOpType()) {
            case 0:
                ls = "Disabled.\n";
                break;
            case 1:
                ls = "Archive all editions that have not already been archived.\n";
                break;
            case 2: {
                ls = "Archive editions older than " + getOpIfOlderThanString() + "\n";
                break;
            }
            case 3:
                ls = "Archive " + getOpNumEds() + " oldest editions that have not already been archived\n";
                break;
            case 4: {
                ls = "Archive the following editions:\n";
                // For code 4 the selected list must be non-null, since its toString is called
                // directly.
                List editions = getOpSelectedEds();
                ls += editions.toString();
                ls += "\n";
                break;
            }
            default:
                ls = "Unknown.\n";
                break;
        }
        return ls;
    }


}
