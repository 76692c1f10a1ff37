/*
 * Converts archival policies between the database form, where branches and editions are DB object
 * names, and the UI form, where they are version paths. Each direction copies the policy, rewrites
 * its branch, then runs its archive and delete rules through the rule-level overload and wraps
 * each result back into the specific rule type. A Vector overload, only in the DB-to-UI direction,
 * converts a list policy by policy. Null passes through as null at every level, and any lookup
 * exception aborts the whole conversion.
 */
package com.melvaza.deploy.archive;

import java.util.List;
import java.util.Vector;

public class TUiDbPolicyConverter
{
	public static Vector dbPolicyToUiPolicy(Vector dbPolicies) 
					throws TObjectInfoException, TSException, TPoolException, TArPolicyParamException 
	{
		if (dbPolicies == null)
			return null;
			
		Vector uiPolicies = new Vector();
		// Order is kept, so a list of three DB policies yields three UI policies in the same
		// positions; an exception on any element discards the partly built list.
		for(int i=0; i<dbPolicies.size(); i++) {
			TArchivalPolicy dbPolicy = (TArchivalPolicy) dbPolicies.get(i);
			TArchivalPolicy uiPolicy = dbPolicyToUiPolicy(dbPolicy);
			
			uiPolicies.add(uiPolicy);
		}

		return uiPolicies;
	}
	
	public static TArEditionsRuleBase dbPolicyToUiPolicy(TArEditionsRuleBase dbPolicy) 
					throws TObjectInfoException, TSException, TPoolException, TArPolicyParamException 
	{
		if (dbPolicy == null)
			return null;
			
		TArEditionsRuleBase uiPolicy = new TArEditionsRuleBase(dbPolicy);
		// For other op types no edition names are rewritten.
		if (dbPolicy.getOpType() == 4)
		{
			//For explicitly selected editions, convert the db names to vpaths
			List dbEditions = dbPolicy.getOpSelectedEds();
			List uiEditions = new Vector(dbEditions.size());
			for(int i=0; i< dbEditions.size(); i++)
			{
				String dbEdition = (String) dbEditions.get(i);
				TObjectInfo obj = TObjectInfo.fromDBObjectName(dbEdition);
				String uiEdition = TRepository.getPath(obj);
				uiEditions.add(uiEdition);
			}
			uiPolicy.setToOpSelectedEds(uiEditions);
		}

		return uiPolicy;
	}

	public static TArchivalPolicy dbPolicyToUiPolicy(TArchivalPolicy dbPolicy) 
					throws TObjectInfoException, TSException, TPoolException, TArPolicyParamException 
	{
		if (dbPolicy == null)
			return null;
			
		TArchivalPolicy uiPolicy = new TArchivalPolicy(dbPolicy);
		
		//Convert branch from DB format to UI format
		String dbBranch = dbPolicy.getBranch();
		
		// The branch is parsed with the TObjectInfo constructor, while edition names use
		// TObjectInfo.fromDBObjectName.
		TObjectInfo objBranch = new TObjectInfo(dbBranch);
		String uiBranch = TRepository.getPath(objBranch);
		uiPolicy.setBranch(uiBranch);
		
		//Process the ar rule
		TArchiveEditionsRule arDbRule = dbPolicy.getArchiveEditionsRule();
		TArchiveEditionsRule arUiRule = null;
		// The rule overload returns a plain TArEditionsRuleBase, so it is wrapped back into a
		// TArchiveEditionsRule; a missing rule stays null.
		TArEditionsRuleBase arUiRuleBase = dbPolicyToUiPolicy(arDbRule);
		if (arUiRuleBase != null)
			arUiRule = new TArchiveEditionsRule(arUiRuleBase);
		uiPolicy.setArchiveEditionsRule(arUiRule);

		//Process the del rule
		TDeleteEditionsRule delDbRule = dbPolicy.getDeleteEditionsRule();
		TArEditionsRuleBase delUiRuleBase = dbPolicyToUiPolicy(delDbRule);
		TDeleteEditionsRule delUiRule = null;
		if (delUiRuleBase != null)
			delUiRule = new TDeleteEditionsRule(delUiRuleBase);
		uiPolicy.setDeleteEditionsRule(delUiRule);
		
		return uiPolicy;
	}

	public static TArEditionsRuleBase uiPolicyToDbPolicy(TArEditionsRuleBase uiPolicy) 
					throws TObjectInfoException, TSException, TPoolException, TArPolicyParamException 
	{
		if (uiPolicy == null)
			return null;
			
		TArEditionsRuleBase dbPolicy = new TArEditionsRuleBase(uiPolicy);
		// Mirror of the DB-to-UI case: each version path is resolved through the repository and
		// replaced by its DB object name, in the same order.
		if (uiPolicy.getOpType() == 4)
		{
			//For explicitly selected editions, convert the vpaths to db names
			List uiEditions = uiPolicy.getOpSelectedEds();
			List dbEditions= new Vector(uiEditions.size());
			for(int i=0; i< uiEditions.size(); i++)
			{
				String uiEdition = (String) uiEditions.get(i);
				TObjectInfo obj = TRepository.getObjectInfoFromVPath(uiEdition);
				
				String dbEdition = obj.getDBObjectName();
				dbEditions.add(dbEdition);
			}
			dbPolicy.setToOpSelectedEds(dbEditions);
		}

		return dbPolicy;
	}

	public static TArchivalPolicy uiPolicyToDbPolicy(TArchivalPolicy uiPolicy) 
					throws TObjectInfoException, TSException, TPoolException, TArPolicyParamException 
	{
		if (uiPolicy == null)
			return null;
			
		TArchivalPolicy dbPolicy = new TArchivalPolicy(uiPolicy);
		
		//Convert branch from UI format to DB format
		String uiBranch = uiPolicy.getBranch();
		
		// Branches resolve through getBranchInfoFromVPath, editions through
		// getObjectInfoFromVPath.
		TObjectInfo objBranch = TRepository.getBranchInfoFromVPath(uiBranch);
		String dbBranch = objBranch.getDBObjectName();
		dbPolicy.setBranch(dbBranch);
		
		//Process the ar rule
		TArchiveEditionsRule arUiRule = uiPolicy.getArchiveEditionsRule();
		TArchiveEditionsRule arDbRule = null;
		TArEditionsRuleBase arDbRuleBase = uiPolicyToDbPolicy(arUiRule);
		if (arDbRuleBase != null)
			arDbRule = new TArchiveEditionsRule(arDbRuleBase);
		dbPolicy.setArchiveEditionsRule(arDbRule);

		//Process the del rule
		TDeleteEditionsRule delUiRule = uiPolicy.getDeleteEditionsRule();
		// Same null-preserving rewrap as the archive rule, applied to the delete rule.
		TArEditionsRuleBase delDbRuleBase = uiPolicyToDbPolicy(delUiRule);
		TDeleteEditionsRule delDbRule = null;
		if (delDbRuleBase != null)
			delDbRule = new TDeleteEditionsRule(delDbRuleBase);
		dbPolicy.setDeleteEditionsRule(delDbRule);
		
		return dbPolicy;
	}
}
