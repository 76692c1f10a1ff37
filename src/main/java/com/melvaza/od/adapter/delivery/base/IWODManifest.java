/*
 * Reads a manifest file line by line as text and hands out its item lines one at a time. hasNext
 * opens the file on first use and keeps the first line starting with "<?xml " as the declaration.
 * It then scans forward to the next line starting with "<item ", and next wraps that line and the
 * declaration in an IWODManifestItem. hasNext and getString share one reader, and once it is
 * closed the next hasNext starts over from the top of the file. Every dollar sign handed out is
 * doubled.
 */
package com.melvaza.od.adapter.delivery.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringWriter;

public class IWODManifest
{
		private String fFilepath;
		private LineNumberReader fManifestReader = null;
		private String fNext = null;
		private String fEncodingLine = null;

		/**
		 * Only checks that the path is non-null and exists; the file is not opened until hasNext
		 * or getString needs it.
		 */
		public IWODManifest( String path ) throws FileNotFoundException, IOException
		{
				fFilepath = path;
				if( path == null )
				{
						FileNotFoundException ex = new FileNotFoundException( "Null path" );
						throw( ex );
				}
				else
				{
						File f = new File( path );
						if( f.exists() == false )
						{
								FileNotFoundException ex = new FileNotFoundException( "File not found" );
								throw( ex );
						}
				}
		}
		public String getFilepath()
		{
				return( fFilepath );
		}
		public String getString()
		{
				StringWriter strwriter = new StringWriter();
				String manifestString = null;
				// If hasNext already opened the reader, only the lines after its current position
				// are joined. The lines are joined with no separators, and the reader is then
				// closed so the next hasNext starts from the top.
				if( fManifestReader != null )
				{
						try
						{
								String line = fManifestReader.readLine();
								while( line != null )
								{
										strwriter.write( line );
										line = fManifestReader.readLine();
								}
								strwriter.close();
								fManifestReader.close();
								fManifestReader = null;
								// The regex matches a literal dollar and the replacement writes
								// two, so "a$b" becomes "a$$b".
								manifestString = (strwriter.toString()).replaceAll( "\\$", "\\$\\$" );
								return( manifestString );
						}
						catch( IOException e0 )
						{
								System.out.println( "***ERROR - IWODManifest.getString: IOException:"+e0.getMessage() );
								return( null );
						}
				}
				else
				{
						try
						{
								FileInputStream fin = new FileInputStream( fFilepath );
								InputStreamReader isr = new InputStreamReader( fin );
								fManifestReader = new LineNumberReader( isr );
								String line = fManifestReader.readLine();
								// an empty manifest yields null
								if( line == null )
								{
										return( null );
								}
								while( line != null )
								{
										strwriter.write( line );
										line = fManifestReader.readLine();
								}
								strwriter.close();
								fManifestReader.close();
								fManifestReader = null;
								manifestString = (strwriter.toString()).replaceAll( "\\$", "\\$\\$" );
								return( manifestString );
						}
						catch( FileNotFoundException e1 )
						{
								System.out.println( "***ERROR - IWODManifest.getString: FileNotFoundException:"+e1.getMessage() );
								return( null );
						}
						catch( IOException e2 )
						{
								System.out.println( "***ERROR - IWODManifest.getString: IOException:"+e2.getMessage() );
								return( null );
						}
				}
		}
		public boolean hasNext()
		{
				if( fManifestReader != null )
				{
						try
						{
								// Skips any line that does not start exactly with "<item ", so an
								// indented item is never found. Only the matching line itself is
								// kept.
								fNext = null;
								String line = fManifestReader.readLine();
								while( (line != null) && (line.startsWith( "<item " ) == false) )
								{
										line = fManifestReader.readLine();
								}
								if( (line != null) && (line.startsWith( "<item " ) == true) )
								{
										fNext = line;
										return( true );
								}
								else
								{
										fNext = null;
										fManifestReader.close();
										fManifestReader = null;
										return( false );
								}
						}
						catch( IOException e0 )
						{
								System.out.println( "***ERROR - IWODManifest.hasNext: IOException:"+e0.getMessage() );
						}
				}
				// Reached on the first call, after the reader was closed, or after an IOException
				// in the block above. The file is reopened and scanning starts again.
				try
				{
						FileInputStream fin = new FileInputStream( fFilepath );
						InputStreamReader isr = new InputStreamReader( fin );
						fManifestReader = new LineNumberReader( isr );
						// capture the XML declaration line, which carries the encoding
						fNext = null;
						String line = fManifestReader.readLine();
						// A file with no "<?xml " line leaves line null here, so no item is
						// reported.
						while( line != null )
						{
								if( line.startsWith( "<?xml " ) == true )
								{
										fEncodingLine = line;
										break;
								}
								line = fManifestReader.readLine();
						}
						while( (line != null) && (line.startsWith( "<item " ) == false) )
						{
								line = fManifestReader.readLine();
						}
						if( (line != null) && (line.startsWith( "<item " ) == true) )
						{
								fNext = line;
								return( true );
						}
						else
						{
								fNext = null;
								fManifestReader.close();
								fManifestReader = null;
								return( false );
						}
				}
				catch( FileNotFoundException e1 )
				{
						System.out.println( "***ERROR - IWODManifest.hasNext: FileNotFoundException:"+e1.getMessage() );
				}
				catch( IOException e2 )
				{
						System.out.println( "***ERROR - IWODManifest.hasNext: IOException:"+e2.getMessage() );
				}
				return( false );
		}
		/**
		 * Does not advance, so repeated calls without hasNext build new items from the same line.
		 * Returns null before the first hasNext and after it returns false.
		 */
		public IWODManifestItem next()
		{
				if( fNext == null )
				{
						return( null );
				}
				IWODManifestItem item = new IWODManifestItem( (fNext.replaceAll( "\\$", "\\$\\$" )), (fEncodingLine.replaceAll( "\\$", "\\$\\$" )) );
				return( item );
	}
	public static void main( String[] args )
	    throws Exception
		{
			System.out.println( "Testing TMyCfg" );
			System.out.println( "args[0]="+args[0] );
			System.out.println( "Testing TMyCfg DONE\n" );
			return;
	}
}
