package com.melvaza.od.adapter.payload.scm.cvs;

import org.apache.tools.ant.taskdefs.CVSPass;

/**
 * Writes the scrambled pserver password of a CVS root into the .cvspass file
 * (Ant's cvspass task, run without an Ant project).
 */
class TCvsPass extends CVSPass
{
}
