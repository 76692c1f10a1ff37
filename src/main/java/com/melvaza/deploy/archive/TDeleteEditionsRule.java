/*
 * Describes a delete-editions rule whose settings all live in TArEditionsRuleBase. Every
 * constructor passes its arguments unchanged to the matching base constructor. toString turns the
 * base's operation type into a sentence, adding the age text, retain count or selected edition
 * list that the type calls for.
 */
package com.melvaza.deploy.archive;

import java.util.List;

/**
 * Class corresponding to the DeleteEditions rule in the archive manager
 *
 */
@SuppressWarnings("serial")
public class TDeleteEditionsRule extends TArEditionsRuleBase
{
  public TDeleteEditionsRule()
  {
  }

  public TDeleteEditionsRule(boolean bEnable)
  {
    super(bEnable);
  }

  public TDeleteEditionsRule(List editions) throws TArPolicyParamException
  {
    super(editions);
  }

  public TDeleteEditionsRule(int delIfOlderThanType, int delIfOlderThanLen) throws TArPolicyParamException
  {
    super(delIfOlderThanType, delIfOlderThanLen);
  }

  public TDeleteEditionsRule(int numRecentEdsToRetain) throws TArPolicyParamException
  {
    super(numRecentEdsToRetain);
  }

  public TDeleteEditionsRule(TDeleteEditionsRule from) throws TArPolicyParamException
  {
    super(from);
  }

  public TDeleteEditionsRule(TArEditionsRuleBase from) throws TArPolicyParamException
  {
    super(from);
  }

  public String toString()
  {
    String ls = null;

    // Codes 0 to 4 select, in order: disabled, delete all after archiving, delete by age, keep the
    // newest N, and delete a listed set. Any other code prints Unknown.
    switch (getOpType())
    {
      case 0 :
        ls = "Disabled.\n";
        break;

      case 1 :
        ls = "Delete all editions after successful archiving.\n";
        break;

      case 2 :
        ls = "Delete editions older than " + getOpIfOlderThanString() + "\n";
        break;

      case 3 :
        ls = "Retain " + getOpNumEds() + " most recent editions. All older editions will be deleted\n";
        break;

      case 4 :
        ls = "Delete the following editions:\n";
        List editions = getOpSelectedEds();
        ls += editions.toString();
        ls += "\n";
        break;

      default :
        ls = "Unknown.\n";
        break;
    }

    return ls;
  }
}
