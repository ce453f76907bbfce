package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.pacman.server.SourceInfo;
import com.ralnoro.ibiomatics.utils.SASutils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SASCodeParser extends CodeParserAdapter {

	/**
	 * Keyed by upper-cased macro variable name; each value map holds NAME, TYPE (USER, SYSTEM, SQL
	 * or PROCESS), SCOPE, MACRO (the enclosing macro path for LOCAL variables) and REFERENCES, a
	 * set of "statement:tag" strings such as "4:%LET".
	 */
	private HashMap macVarList = null;
	/**
	 * The same names in the order they were first referenced, so getParameters returns rows in
	 * source order; a name is added only when its macVarList entry is created.
	 */
	private ArrayList macroVars = null;
	
	/**
	 * Keyed by 1-based Integer statement number; each value map holds SOURCE (1-based fragment
	 * number to text), DEPTH (macro nesting count) and, inside a macro, MACRO (the nesting path).
	 */
	private HashMap statementList = null;
	/**
	 * Keyed by 1-based Integer line number with no gaps, which lets the readers loop from 1 to
	 * size().
	 */
	private HashMap sourceList = null;
	
	/**
	 * Current macro nesting path, names joined by '>' such as "OUTER>INNER", or "" outside any
	 * macro; initialize and parseMacroVars each reset it before use.
	 */
	private String macroList = null;
	/**
	 * These four flags and endsasDetected hold the state left after the last source line was
	 * scanned, so a true value means a quote or comment was never closed; getHanging reports them.
	 */
	private boolean inSquotes = false;
	private boolean inDquotes = false;
	private boolean inComment = false;
	private boolean inMComment = false;
	private boolean endsasDetected = false;
	/**
	 * Number that the statement following a PROCESSBODY comment gets, or -1 when no marker was
	 * found; addMacVar compares statement numbers against it.
	 */
	private int processBodyPos = -1;

	private final String CLASS_NAME = this.getClass().getName();
	/**
	 * Simple name of the runtime class plus a dot, for example "SASCodeParser.", used only as a
	 * prefix in log messages.
	 */
	private final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.')+1)+".";
	private final transient Log logger = LogFactory.getLog(CLASS_NAME);
	/**
	 * Names are enclosed in commas and addMacVar searches for ","+name+",", so only whole names
	 * match: SYSDATE matches ",SYSDATE," but not the SYSDATE9 entry.
	 */
	private String SASmacs = ",AFDSID,AFDSNAME,AFLIB,AFSTR1,AFSTR2,FSPBDV,SYSBUFFR,SYSCC,SYSCHARWIDTH,SYSCMD,SYSDATE,SYSDATE9,SYSDAY,"+
	"SYSDEVIC,SYSDMG,SYSDSN,SYSENV,SYSERR,SYSFILRC,SYSINDEX,SYSINFO,SYSJOBID,SYSLAST,SYSLCKRC,SYSLIBRC,SYSMACRONAME,"+
	"SYSMAXLONG,SYSMENV,SYSMSG,SYSPARM,SYSPBUFF,SYSPROCESSID,SYSPROCESSNAME,SYSPROCNAME,SYSRC,SYSSCP,SYSSCPL,SYSSITE,"+
	"SYSSTARTID,SYSSTARTNAME,SYSTIME,SYSUSERID,SYSVER,SYSVLONG,SYSVLONG4,SYSNCPU,SYSENDIAN,SYSSIZEOFLONG,SYSSIZEOFUNICODE,";
	/**
	 * Same comma-wrapped lookup as SASmacs; a match gives type SQL but leaves the scope as passed
	 * in.
	 */
	private String SQLmacs = ",SQLOBS,SQLRC,SQLOOPS,SQLXMSG,SQLXRC,";
	
	public boolean supportsStatements() {
		return true;
	}
	
	/**
	 * Loads source from a file path ("FILE") or from text ("STRING", any case), then parses it
	 * with the given break point; any other inputType leaves counter at 0, so nothing is parsed
	 * and null is returned.
	 */
	public CodedMessageReturnValue setSource(String inputType, String inputText, int breakPoint) {
		logger.debug(">> Class: "+MAIN_RESOURCE_TAG+": setSource: "+inputType+", "+inputText);
		processBodyPos = -1;
		CodedMessageReturnValue m = null;
		boolean ok = false;
		int counter = 0;
		if (inputType.toUpperCase().equals("FILE")) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(inputText));
				this.sourceList = new HashMap();
				String line = "";
				while (line != null) {
					line = reader.readLine();
					if (line!=null) {
						counter++;
						this.sourceList.put(new Integer(counter), line);
					}
				}
				reader.close();
			} catch (Exception ex) {
				// A read failure discards lines already read and clears the parse maps; counter is
				// zeroed so no parse runs and null is returned.
				logger.error("Exception: Class: " + MAIN_RESOURCE_TAG + ": setSource: ", ex);
				counter = 0;
				this.sourceList = new HashMap();
				this.statementList = null;
				this.macVarList = null;
				this.macroVars = null;
			}
		} else if (inputType.toUpperCase().equals("STRING")) {
			this.sourceList = new HashMap();
			if (inputText != null && inputText.length() > 0) {
				StringTokenizer token = new StringTokenizer(inputText, "\n");
				while (token.hasMoreTokens()) {
					counter++;
					this.sourceList.put(new Integer(counter), token.nextToken());
				}
			} else {
				// Empty or null text still yields one blank line, so parsing runs and earlier
				// results are replaced.
				counter++;
				this.sourceList.put(new Integer(counter), " ");
			}
		}
		// Order matters: initialize builds statementList and the quote and comment flags,
		// parseMacroVars reads statementList, and addMessages reads the flags; m stays null when
		// nothing is left open.
		if (counter > 0) {
			ok = true;
			initialize(breakPoint);
			parseMacroVars();
			m = addMessages();
		}
		logger.debug("<< Class: "+MAIN_RESOURCE_TAG+": setSource: lines: "+counter+", "+ok);
		return m;
	}

	/**
	 * Parses the source and keeps what it found. User macro variables are those of type USER or
	 * PROCESS; the code sets one itself unless it only reads it or declares it %GLOBAL.
	 */
	public SourceInfo parseSource(String inputType, String source) {
		CodedMessageReturnValue m = setSource(inputType, source, 0);
		ArrayList user = new ArrayList();
		HashSet inputs = new HashSet();
		String[][] parms = getParameters();
		// A variable counts as set when any reference carries a tag other than "<USER>" (a plain
		// read) or "%GLOBAL". With references {"2:%LET","5:<USER>"}, set becomes true and the name
		// is not an input unless its type is PROCESS.
		for (int i = 0; parms != null && i < parms.length; i++) {
			if ("USER".equals(parms[i][1]) || "PROCESS".equals(parms[i][1])) {
				user.add(parms[i]);
				boolean set = false;
				// Every parameter name is a key in macVarList with a non-null REFERENCES set,
				// since both come from addMacVar.
				for (Iterator r = ((HashSet) ((HashMap) macVarList.get(parms[i][0])).get("REFERENCES")).iterator(); r.hasNext();) {
					String ref = (String) r.next();
					set |= !ref.endsWith(":<USER>") && !ref.endsWith(":%GLOBAL");
				}
				if (!set || "PROCESS".equals(parms[i][1])) {
					inputs.add(parms[i][0]);
				}
			}
		}
		// STRING input is returned as given; otherwise the text is rebuilt from sourceList with a
		// "\n" after each line, or "" when nothing was loaded.
		String text = "STRING".equalsIgnoreCase(inputType) ? source : getSourceString(true);
		return new SourceInfo(text == null ? "" : text, m == null ? null : m.getCodedMessages(),
				(String[][]) user.toArray(new String[0][]), inputs);
	}

	/**
	 * One TEXT parameter at level <MAIN> per user macro variable: resolved by the user (INPUT)
	 * when the code does not set it itself, else INTERNAL.
	 */
	public Hashtable[] getParameters(SourceInfo sourceInfo) {
		String[][] vars = sourceInfo.getUserMacroVarNames();
		Hashtable[] parms = new Hashtable[vars.length];
		for (int i = 0; i < vars.length; i++) {
			parms[i] = new Hashtable();
			parms[i].put("id", vars[i][0]);
			parms[i].put("label", vars[i][0]);
			parms[i].put("type", "TEXT");
			parms[i].put("level", "<MAIN>");
			parms[i].put("resolution", sourceInfo.canMacroBeInprocess(vars[i][0]) ? "INPUT" : "INTERNAL");
		}
		return parms;
	}

	/**
	 * Same pipeline as the two-string setSource, except that each array element may hold several
	 * lines separated by "\n". Those lines are numbered consecutively across elements, with empty
	 * tokens dropped.
	 */
	public CodedMessageReturnValue setSource(String[] source, int breakPoint) {
		logger.debug(">> Class: " + MAIN_RESOURCE_TAG + ": setSource");

		processBodyPos = -1;
		CodedMessageReturnValue m = null;
		boolean ok = false;
		int counter = 0;

		// Clear source list
		this.sourceList = new HashMap();

		if (source != null) {
			int nLines = source.length;
			for (int i = 0; i < nLines; i++) {
				StringTokenizer token = new StringTokenizer(source[i], "\n");
				while (token.hasMoreTokens()) {
					counter++;
					this.sourceList.put(new Integer(counter), token.nextToken());
				}
			}
		}

		// Make sure source is not empty
		if (source == null || source.length < 1) {
			counter++;
			this.sourceList.put(new Integer(counter), " ");
		}

		if (counter > 0) {
			ok = true;
			initialize(breakPoint);
			parseMacroVars();
			m = addMessages();
		}

		logger.debug("<< Class: " + MAIN_RESOURCE_TAG + ": setSource: lines: "
				+ counter + ", " + ok);
		return m;
	}

	public String getSourceString(boolean lineBreaks) {
		logger.debug(">> Class: " + MAIN_RESOURCE_TAG + ": getSourceString");

		String source = null;

		if (this.sourceList != null && this.sourceList.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 1; i <= this.sourceList.size(); i++) {
				buffer.append((String) this.sourceList.get(new Integer(i)));
				if (lineBreaks) {
					buffer.append("\n");
				}
			}
			source = buffer.toString();
		}

		logger.debug("<< Class: " + MAIN_RESOURCE_TAG + ": getSourceString");
		return source;
	}

	/**
	 * Element k holds line k+1; null when no lines are loaded.
	 */
	public String[] getSourceArray() {
		logger.debug(">> Class: " + MAIN_RESOURCE_TAG + ": getSourceArray");
		String[] source = null;

		if (this.sourceList != null && this.sourceList.size() > 0) {
			int nLines = this.sourceList.size();
			source = new String[nLines];

			for (int i = 1; i <= nLines; i++) {
				source[i-1] = (String) this.sourceList.get(new Integer(i));
			}
		}

		logger.debug("<< Class: " + MAIN_RESOURCE_TAG + ": getSourceArray");
		return source;
	}
	
	/**
	 * Writes only when the file is absent or replace is true. An existing file is deleted first,
	 * and if that delete fails nothing is written and false is returned. Each line ends with the
	 * platform line separator, and any exception yields false.
	 */
	public boolean writeSource(String fileName, boolean replace) {
		logger.debug(">> Class: "+MAIN_RESOURCE_TAG+": writeSource: "+fileName+", replace = "+replace);
		boolean fileWritten = false;
		try {
			if (this.sourceList != null && this.sourceList.size() > 0) {
				File file = new File(fileName);
				if (!file.exists() | replace) {
					fileWritten = true;
					if (file.exists() & replace) {
						fileWritten = file.delete();
					}
					if (fileWritten) {
						BufferedWriter b = new BufferedWriter(new FileWriter(file));
						for (int i = 1; i <= this.sourceList.size(); i++) {
							String source = (String)this.sourceList.get(new Integer(i));
							b.write(source, 0, source.length());
							b.newLine();
						}
						b.close();
					}
				}
			}
		} catch (Exception ex) {
			fileWritten = false;
			logger.error("Exception: Class: " + MAIN_RESOURCE_TAG + ": writeSource: ", ex);
		}
		logger.debug("<< Class: "+MAIN_RESOURCE_TAG+": writeSource");
		return fileWritten;
	}

	/**
	 * Returns rows of {statement number, fragment number, text} with six-digit zero-padded
	 * numbers. With useBreakPoints each fragment cut at a break point gets its own row; otherwise
	 * fragments are joined with single spaces and the fragment column is "000001". Returns null
	 * when there are no statements.
	 */
	public String[][] getStatements(boolean useBreakPoints) {
		logger.debug(">> Class: "+MAIN_RESOURCE_TAG+": getStatements: "+useBreakPoints);
		String[][] statements = null;
		if (this.statementList != null) {
			int nStatements = this.statementList.size();
			if (nStatements > 0) {
				if (useBreakPoints) {
					// Get line count
					int nLines = nStatements;
					for (int i=1; i<= nStatements; i++) {
						HashMap stList = (HashMap)this.statementList.get(new Integer(i));
						HashMap source = (HashMap)stList.get("SOURCE");
						nLines += source.size()-1;
					}
					statements = new String[nLines][3];
					int counter = 0;
					for (int i=1; i<= nStatements; i++) {
						HashMap stList = (HashMap)this.statementList.get(new Integer(i));
						HashMap source = (HashMap)stList.get("SOURCE");
						for (int j=1; j<= source.size(); j++) {
							// Adding 1000000 and dropping the leading digit zero-pads to six
							// digits: 7 becomes "1000007", then "000007"; this holds for numbers
							// below 1000000.
							statements[counter][0] = (new Integer(1000000+i)).toString().substring(1);
							statements[counter][1] = (new Integer(1000000+j)).toString().substring(1);
							statements[counter++][2] = (String)source.get(new Integer(j));
						}
					}
				} else {
					statements = new String[nStatements][3];
					// Output all statements
					for (int i=1; i<= nStatements; i++) {
						HashMap stList = (HashMap)this.statementList.get(new Integer(i));
						HashMap source = (HashMap)stList.get("SOURCE");
						StringBuffer statement = new StringBuffer();
						// Assemble full statement from source
						for (int j=1; j<= source.size(); j++) {
							statement.append((String)source.get(new Integer(j)));
							if (j < source.size()) {
								statement.append(' ');
							}
						}
						// Load into statements array
						statements[i-1][0] = (new Integer(1000000+i)).toString().substring(1);
						statements[i-1][1] = (new Integer(1000001)).toString().substring(1);
						statements[i-1][2] = statement.toString();
					}
				}
			}
		}
		logger.debug("<< Class: "+MAIN_RESOURCE_TAG+": getStatements");
		return statements;
	}
	
	/**
	 * Writes one statement per line, with fragments joined by spaces and optionally prefixed by
	 * the statement's six-digit number and a tab, under the same replace and delete rules as
	 * writeSource.
	 */
	public boolean writeStatements(String fileName, boolean replace, boolean incLineNos) {
		logger.debug(">> Class: "+MAIN_RESOURCE_TAG+": writeSource: "+fileName+", replace = "+replace);
		boolean fileWritten = false;
		try {
			if (this.statementList != null && this.statementList.size() > 0) {
				int nStatements = this.statementList.size();
				File file = new File(fileName);
				if (!file.exists() | replace) {
					fileWritten = true;
					if (file.exists() & replace) {
						fileWritten = file.delete();
					}
					if (fileWritten) {
						BufferedWriter b = new BufferedWriter(new FileWriter(file));
						// Output all statements
						for (int i=1; i<= this.statementList.size(); i++) {
							HashMap stList = (HashMap)this.statementList.get(new Integer(i));
							HashMap source = (HashMap)stList.get("SOURCE");
							StringBuffer statement = new StringBuffer();
							if (incLineNos) {
								statement.append((new Integer(1000000+i)).toString().substring(1)+"\t");
							}
							// Assemble full statement from source
							for (int j=1; j<= source.size(); j++) {
								statement.append((String)source.get(new Integer(j)));
								if (j < source.size()) {
									statement.append(' ');
								}
							}
							b.write(statement.toString(), 0, statement.length());
							b.newLine();
						}
						b.close();
					}
				}
			}
		} catch (Exception ex) {
			fileWritten = false;
			logger.error("Exception: Class: " + MAIN_RESOURCE_TAG + ": writeSource: ", ex);
		}
		logger.debug("<< Class: "+MAIN_RESOURCE_TAG+": writeSource");
		return fileWritten;
	}
	
	/**
	 * statementID is parsed as a decimal number, so zero-padded ids such as "000003" from
	 * getStatements work, and it must name an existing statement. Returns the nesting path
	 * recorded by parseMacroVars, such as "OUTER>INNER", or null for statements outside any macro.
	 */
	public String getStatementContext(String statementID) {
		logger.debug(">> Class: "+MAIN_RESOURCE_TAG+": getStatementContext: "+statementID);
		String context = null;
		if (this.statementList != null) {
			int line = new Integer(statementID);
			HashMap stList = (HashMap)this.statementList.get(new Integer(line));
			context = (String)stList.get("MACRO");
		}
		logger.debug("<< Class: "+MAIN_RESOURCE_TAG+": getStatementContext");
		return context;
	}

	/**
	 * Column order of the rows getParameters returns.
	 */
	public String[] getParameterHeaders() {
		String[] headers = {"NAME", "TYPE", "SCOPE"};
		return headers;
	}

	/**
	 * One row {NAME, TYPE, SCOPE} per macro variable, in first-reference order; null when no
	 * variables were found.
	 */
	public String[][] getParameters() {
		logger.debug(">> Class: "+MAIN_RESOURCE_TAG+": getParameters");
		String[][] parms = null;

		if (this.macroVars != null && this.macroVars.size() > 0) {
			int nMacs = this.macroVars.size();
			parms = new String[nMacs][3];
			for (int counter = 0; counter < this.macroVars.size(); counter++) {
				String macName = (String) this.macroVars.get(counter);
				HashMap mac = (HashMap) this.macVarList.get(macName);
				parms[counter][0] = (String) mac.get("NAME");
				parms[counter][1] = (String) mac.get("TYPE");
				parms[counter][2] = (String) mac.get("SCOPE");
			}
		}
		logger.debug("<< Class: "+MAIN_RESOURCE_TAG+": getParameters");
		return parms;
	}

	/**
	 * Looks up the name case-insensitively and returns one {statement number, tag} row per
	 * reference: "4:%LET" gives {"000004","%LET"}. The number is a statement number, matching
	 * getStatements, not a source line. Rows fill from the last index down in HashSet iteration
	 * order, so their order is not defined.
	 */
	public String[][] getParameterStatements(String parameter) {
		logger.debug(">> Class: "+MAIN_RESOURCE_TAG+": getParameterStatements: "+parameter);
		String[][] statements = null;
		
		if (this.macVarList != null && this.macVarList.size() > 0) {
			HashMap mac = (HashMap)this.macVarList.get(parameter.toUpperCase());
			if (mac != null) {
				HashSet refs = (HashSet)mac.get("REFERENCES");
				if (refs != null) {
					int nLines = refs.size();
					if (nLines > 0) {
						statements = new String[nLines][2];
						Iterator iter = refs.iterator();
						int counter = nLines-1;
						while (iter.hasNext()) {
							String ref = (String)iter.next();
							int lineNo = new Integer(ref.substring(0, ref.indexOf(":")));
							statements[counter][0] = (new Integer(lineNo+1000000)).toString().substring(1);
							statements[counter--][1] = ref.substring(ref.indexOf(":")+1);
						}
					}
				}
			}
		}

		logger.debug("<< Class: "+MAIN_RESOURCE_TAG+": getParameterStatements");
		return statements;
	}

	public String[] getHanging() {
		String[] hanging = null;

		HashSet h = new HashSet();
		if (this.inSquotes) {
			h.add("SQUOTES");
		}
		if (this.inDquotes) {
			h.add("DQUOTES");
		}
		if (this.inComment) {
			h.add("COMMENT");
		}
		if (this.inMComment) {
			h.add("%COMMENT");
		}
		if (this.endsasDetected) {
			h.add("ENDSAS");
		}

		int n = h.size();

		if (n > 0) {
			hanging = new String[n];
			Iterator iter = h.iterator();
			int counter = 0;
			while (iter.hasNext()) {
				hanging[counter] = (String) iter.next();
				counter++;
			}
		}
		return hanging;
	}
	
	/**
	 * Turns each hanging name into a CodedMessage. SQUOTES, DQUOTES, COMMENT, %COMMENT and ENDSAS
	 * get numbers 1 to 5 in that order. The open constructs use message type 3 and ENDSAS uses 4;
	 * the result is null when nothing hangs.
	 */
	private CodedMessageReturnValue addMessages() {
		CodedMessageReturnValue m = null;
		String[] hanging = getHanging();
		if (hanging != null && hanging.length > 0) {
			CodedMessage[] msgs = new CodedMessage[hanging.length];
			for (int i=0; i<hanging.length; i++) {
				int num = 0;
				int msgType = 3;
				if (hanging[i].equals("SQUOTES")) {
					num = 1;
				} else if (hanging[i].equals("DQUOTES")) {
					num = 2;
				} else if (hanging[i].equals("COMMENT")) {
					num = 3;
				} else if (hanging[i].equals("%COMMENT")) {
					num = 4;
				} else if (hanging[i].equals("ENDSAS")) {
					msgType = 4;
					num = 5;
				}
				msgs[i] = new CodedMessage(num, msgType);
			}
			m = new CodedMessageReturnValue(msgs);
		} 

		return m;
	}
	
	/**
	 * Returns the num-th token (1-based) split on any delim character, or null when there are
	 * fewer tokens; a num of 0 or 1 gives the first. For example, getWord("%let x=1;", 2, " =;")
	 * yields "x".
	 */
	private String getWord(String source, int num, String delim) {
		String word = null;
		int counter = 0;
		StringTokenizer tokenizer = new StringTokenizer(source, delim);
		while (tokenizer.hasMoreTokens()) {
			counter++;
			word = tokenizer.nextToken();
			if (counter >= num) {
				break;
			} else {
				word = null;
			}
		}
		return word;
	}

	/**
	 * Stores a trimmed statement as a new entry, or with update as the next fragment of the last
	 * entry, and returns whether it was stored. New statements starting with "*" or "COMMENT" (any
	 * case) are dropped and return false; update fails when no statement exists yet.
	 */
	private boolean appendStatement(String statement, boolean update) {
		logger.debug("--> Class: "+MAIN_RESOURCE_TAG+": appendStatement: "+update+" : "+statement);
		boolean added = false;

		statement = statement.trim();

		// Deal with gluing %mend macros to statements
		String state2 = "";
		// Text from a lowercase " %mend " or " %mend;" onward is cut off and, when the front part
		// is stored, added as a statement of its own. A %mend that follows other text therefore
		// still begins its own statement for parseMacroVars. A match at position 0 is never split.
		int pos = statement.indexOf(" %mend ");
		if (pos<0) {
			pos = statement.indexOf(" %mend;");
		}
		if (pos > 0) {
			state2 = statement.substring(pos, statement.length()).trim();
			statement = statement.substring(0, pos).trim();
		}

		// Try to append to last statement
		if (update) {
			HashMap stList = (HashMap)statementList.get(new Integer(statementList.size()));
			if (stList != null) {
				HashMap source = (HashMap)stList.get("SOURCE");
				source.put(new Integer(source.size()+1), statement);
				added = true;
			}
		} else {
			// Avoid commented out lines
			if (!statement.startsWith("*") && !statement.toUpperCase().startsWith("COMMENT")) {
				HashMap stList = new HashMap();
				HashMap source = new HashMap();
				source.put(new Integer(1), statement);
				stList.put("SOURCE", source);
				statementList.put(new Integer(statementList.size()+1), stList);
				added = true;
			}
		}
		
		if (added & !state2.equals("")) {
			appendStatement(state2, false);
		}

		return added;
	}
	
	/**
	 * Joins fragments 1 to size() with single spaces, giving "" for a null map.
	 */
	private String getFullStatement(HashMap sList) {
		StringBuffer statement = new StringBuffer();
		if (sList != null) {
			int len = sList.size();
			for (int i=1; i<=len; i++) {
				statement.append((String)sList.get(new Integer(i)));
				if (i<len) {
					statement.append(' ');
				}
			}
		}
		return statement.toString();
	}
	
	private void addMacVar(String macVar, int line, String scope, String initialized) {
		addMacVar(macVar, line, scope, initialized, false);
	}
	
	/**
	 * Records one reference of macVar at statement number line, tagged with initialized (null or
	 * empty means a plain read, stored as "<USER>"), and creates the entry on first sight. The
	 * first call for a name fixes its scope, except that a GLOBAL scope from any later call
	 * overrides it.
	 */
	private void addMacVar(String macVar, int line, String scope, String initialized, boolean inLet) {
		logger.debug("--> Class: "+MAIN_RESOURCE_TAG+": addMacVar: macVar="+macVar+", line="+line+", initialized="+initialized);

		macVar = macVar.toUpperCase().trim();
		
		if  (initialized == null || initialized.length() == 0) {
			initialized = "<USER>";
		}

		String type = "USER";
		
		// Tag in-built SAS Macros
		if (this.SASmacs.indexOf(","+macVar+",") > -1) {
			scope = "GLOBAL";
			type = "SYSTEM";
		} else if (this.SQLmacs.indexOf(","+macVar+",") > -1) {
			type = "SQL";
		} 

		// Get macro list
		HashMap mList = (HashMap)macVarList.get(macVar);
		HashSet rList = null;

		// Initialize macro if first reference
		if (mList == null) {
			// Add macro name to list
			mList = new HashMap();
			mList.put("NAME", macVar);
			mList.put("TYPE", type);
			rList = new HashSet();
			mList.put("REFERENCES", rList);
			macVarList.put(macVar, mList);
			macroVars.add(macVar);
		} else {
			rList = (HashSet)mList.get("REFERENCES");
		}
		
		// The set drops duplicates, so repeated references with the same tag in one statement are
		// kept once.
		rList.add((new Integer(line)).toString()+":"+initialized);
		
		String mScope = (String)mList.get("SCOPE");
		if (mScope == null && scope != null && scope.length() > 0) {
			// MACRO scope becomes LOCAL, with the current macro path stored, only when the
			// reference sets the value inside a macro; a read, or any reference outside a macro,
			// becomes GLOBAL. So "%let x=1;" inside macro M makes X LOCAL to "M", while a first
			// "&x" read makes it GLOBAL.
			if (scope.toUpperCase().equals("MACRO")) {
				scope = "GLOBAL";
				if (!initialized.equals("<USER>") & this.macroList.length()>0) {
					scope = "LOCAL";
					mList.put("SCOPE", "LOCAL");
					mList.put("MACRO", this.macroList);
				} else {
					mList.put("SCOPE", "GLOBAL");
				}
			} else {
				mList.put("SCOPE", scope);
			}
		}

		// Override scope if global
		if (scope.equals("GLOBAL")) {
			mList.put("SCOPE", "GLOBAL");
			mList.put("MACRO", null);
			// Check whether this MAY be part of the ProcessBody parameters
			if (inLet && type.equals("USER") && line < this.processBodyPos ) {
				mList.put("TYPE", "PROCESS");
			}
		}
	}
	
	/**
	 * Counts the '>'-separated names in macroList: "" gives 0, "A" gives 1 and "A>B" gives 2.
	 */
	private int getMacroDepth() {
		int depth = 0;
		if (!this.macroList.equals("")) {
			if (this.macroList.indexOf(">")<0) {
				depth = 1;
			} else {
				StringTokenizer tokenizer = new StringTokenizer(this.macroList, ">");
				depth = tokenizer.countTokens();
			}
		}
		return depth;
	}
	
	/**
	 * Pushes a macro name onto the nesting path; null or empty names are ignored.
	 */
	private void addMacro(String macro) {
		if (macro != null && macro.length()>0) {
			if (this.macroList.equals("")) {
				this.macroList = macro;
			} else {
				this.macroList = this.macroList+">"+macro;
			}
		}
	}
	
	/**
	 * Pops the innermost name: "A>B>C" becomes "A>B" and "A" becomes "". The first token is taken,
	 * then every remaining token except the last is re-appended; "" stays "".
	 */
	private void removeMacro() {
		if (this.macroList.indexOf(">")<0) {
			this.macroList = "";
		} else {
			StringTokenizer tokenizer = new StringTokenizer(this.macroList, ">");
			String newList = tokenizer.nextToken();
			int nTokens = tokenizer.countTokens();
			if (nTokens > 1) {
				for (int i=1; i<nTokens; i++) {
					newList += (">"+tokenizer.nextToken());
				}
			}
			this.macroList = newList;
		}
	}

	/**
	 * Cuts sourceList into statements at each ';' outside quotes and comments. It also cuts at a
	 * space once the pending statement passes breakPoint characters, and the rest is then stored
	 * as further fragments of the same statement. It sets the hanging flags and processBodyPos as
	 * it goes.
	 */
	private void initialize(int breakPoint) {
		logger.debug("--> Class: " + MAIN_RESOURCE_TAG + ": initialize");

		// Make sure breakpoint is set to a reasonable level
		if (breakPoint <= 30) {
			breakPoint = 80;
		}

		// Initialize lists
		this.statementList = new HashMap();
		this.macroList = "";
		this.macVarList = new HashMap();
		this.macroVars = new ArrayList();

		this.inSquotes = false;
		this.inDquotes = false;
		this.inComment = false;
		this.inMComment = false;
		this.endsasDetected = false;

		boolean update = false;
		boolean added = true;
		String statement = "";

		if (this.sourceList != null && this.sourceList.size() > 0) {

			for (int i = 1; i <= this.sourceList.size(); i++) {
				// The appended space ensures the last word of every line is ended and flushed by
				// the scan below.
				String source = (String) this.sourceList.get(new Integer(i)) + " ";
				char chr = ' ';
				char lastChar = ' ';
				String word = "";
				String lastWord = "";
				int len = source.length();
				int pbPos = -1;
				boolean lookForPB = false;
				// Looks for "PROCESSBODY" only while processBodyPos is unset, and only when the
				// trimmed text before it on the line ends with '*' and only spaces or ';' follow
				// it. For "* PROCESSBODY;", pbPos becomes 14, just past the ';' at 13.
				if (this.processBodyPos < 0 && len > 12) {
					String upLine = source.toUpperCase();
					pbPos = upLine.toUpperCase().indexOf("PROCESSBODY");
					if (pbPos > 0 && len > 11+pbPos) {
						// Only look if entire string before is commented out
						upLine.substring(0, pbPos).trim();
						if (!upLine.substring(0, pbPos).trim().endsWith("*")) {
						} else {
							for (int j=pbPos+11; j<upLine.length(); j++) {
								chr = upLine.charAt(j);
								if (chr == ';') {
									lookForPB = true;
									pbPos = j+1;
								} else if (chr != ' ') {
									break;
								}
							}
						}
					}
				}
				
				for (int j = 0; j < len; j++) {

					chr = source.charAt(j);

					// Watch for comments
					if (!this.inSquotes & !this.inDquotes && j < len-1) {
						String cString = source.substring(j, j+2);
						if (cString.equals("/*")) {
							this.inComment = true;
						} else if (cString.equals("%*") & !this.inComment) {
							this.inMComment = true;
						}
					}

					if (!this.inComment) {

						if (!this.inMComment) {
							// Parse statement
							if (chr != ' ') {
								statement += chr;
							} else if (this.inDquotes | this.inSquotes | lastChar != ' ' ) {
								statement += chr;
							}
						} 

						// Track quoting
						if (!this.inDquotes && chr == '\'') {
							if (this.inSquotes) {
								this.inSquotes = false;
							} else if (lastChar != '%') {
								this.inSquotes = true;
							}
						}

						if (!this.inSquotes && chr == '"') {
							if (this.inDquotes) {
								this.inDquotes = false;
							} else if (lastChar != '%') {
								this.inDquotes = true;
							}
						}

						// If outside quoting
						if (!this.inSquotes && !this.inDquotes && !this.inMComment && !statement.trim().equals("")) {

							// The ';' ending the PROCESSBODY comment sets processBodyPos to the
							// number the next stored statement gets, since appendStatement drops
							// the comment itself; with three statements already stored it becomes
							// 4.
							if (chr==';' && lookForPB && j<pbPos) {
								this.processBodyPos = this.statementList.size()+1;
							}

							// Look for end of statement or a space where statement is over breakPoint length
							if (chr == ';' || (chr == ' ' & statement.trim().length()>breakPoint & added)) {
								added = appendStatement(statement, update);
								statement = "";
								if (chr == ' ') {
									update = true;
								} else {
									update = false;
								}
							}

							// Check for word based on current character
							if (chr == '_' || Character.isLetterOrDigit(chr)) {
								word += chr;
							} else {
								lastWord = word;
								word = "";
							}
						}

						// Remember last character
						lastChar = chr;

					} 
					
					// Look for end of macro or comment
					if (!this.inSquotes & !this.inDquotes) {
						if (chr == ';' & !this.inComment & this.inMComment) {
							this.inMComment = false;
						}
						if (j>0 && source.substring(j-1,j+1).equals("*/")) {
							this.inComment = false;
						} 
					}

				} // End of For

				// Flag ENDSAS statements
				if ("ENDSAS".equalsIgnoreCase(lastWord) ) {
					this.endsasDetected = true;
				}

				if (!this.inComment & !this.inSquotes & !this.inDquotes & !this.inMComment && !statement.trim().equals("") && chr != ';') {
					statement += " ";
				}

			} // End of For

		} // End of Main If/Then
		
		// Flushes what remains after the last line, such as a final statement lacking ';'; a lone
		// space left behind by a closing ';' is not stored.
		if (!statement.equals(" ")) {
			this.appendStatement(statement, update);
		}
		
	}
	
	/**
	 * Walks the statements in order, tracking macro nesting through %MACRO and %MEND and recording
	 * variables that the leading keyword declares or assigns. It then scans the statement text for
	 * &name references and, inside PROC SQL, for INTO :name targets. Each reference carries the
	 * statement number i+1.
	 */
	private void parseMacroVars() {
		logger.debug("--> Class: "+MAIN_RESOURCE_TAG+": parseMacroVars");
		
		boolean inSingle = false;
		boolean inDouble = false;
		boolean inSQL = false;
		
		String source = "";
		String macName = "";
		String macVar = "";
		
		// Re-initialize
		this.macroList = "";
		this.macVarList = new HashMap();
		this.macroVars = new ArrayList();
		
		// Parse source
		for (int i=0; i<this.statementList.size(); i++) {
			
			HashMap stList = (HashMap)this.statementList.get(new Integer(i+1));
			// DEPTH and MACRO are stored before the statement is handled, so a %MACRO statement
			// carries the outer nesting and its %MEND carries the inner one.
			stList.put("DEPTH", new Integer(this.getMacroDepth()));
			if (!this.macroList.equals("")) {
				stList.put("MACRO", new String(this.macroList));
			}
			HashMap sList = (HashMap)stList.get("SOURCE");
			source = this.getFullStatement(sList);
			
			// The command is the first token split on space or ';', upper-cased, and it selects
			// the kind of declaration handled below.
			String command = this.getWord(source, 1, " ;");
			if (command == null) {
				command = "";
			}
			command = command.trim().toUpperCase();
			
			if (command.equals("%MACRO")) {
				// Add macro to list
				macName = this.getWord(source, 2, "( ;");
				if (SASutils.isValidSASName(macName)) {
					this.addMacro(macName);
					// Add parms to array
					int index = source.indexOf("(");
					int index2 = source.indexOf(")");
					if (index > 0 && index2>index+1) {
						String parmString = source.substring(index+1, index2);
						StringTokenizer token = new StringTokenizer(parmString, ",");
						while (token.hasMoreTokens()) {
							String parm = token.nextToken().trim().toUpperCase();
							int pindex = parm.indexOf("=");
							if (pindex > 0) {
								parm = parm.substring(0, pindex).trim();
							}
							if (SASutils.isValidSASName(parm)) {
								this.addMacVar(parm, i+1, "MACRO","%MACRO");
							}
						}
					}
				}
			} else if (command.equals("%MEND")) {
				this.removeMacro();
			} else if (command.equals("%GLOBAL")) {
				// Add macro vars to array (this will override if no initialization)
				StringTokenizer token = new StringTokenizer(source, " ;");
				int counter = 0;
				while (token.hasMoreTokens()) {
					macVar = token.nextToken().trim().toUpperCase();
					counter++;
					if (counter > 0 && SASutils.isValidSASName(macVar)) {
						this.addMacVar(macVar, i+1, "GLOBAL","%GLOBAL");
					}
				}
			} else if (command.equals("%LOCAL")) {
				// Add macro vars to array (this will override if no initialization)
				StringTokenizer token = new StringTokenizer(source, " ;");
				int counter = 0;
				while (token.hasMoreTokens()) {
					macVar = token.nextToken().trim().toUpperCase();
					counter++;
					if (counter > 0 && SASutils.isValidSASName(macVar)) {
						this.addMacVar(macVar, i+1, "MACRO", "%LOCAL");
					}
				}
			} else if (command.equals("CALL")) {
				// Check for HOST variables
				String function = this.getWord(source, 2, " =(;").toUpperCase();
				if (function.equals("SYMGET")|function.equals("SYMPUT")) {
					macVar = this.getWord(source, 3, " =(;,").trim().toUpperCase();
					if (macVar.startsWith("'")|macVar.startsWith("\"") && macVar.endsWith("'")|macVar.endsWith("\"")) {
						macVar = macVar.substring(1, macVar.length()-1);
					}
					if (SASutils.isValidSASName(macVar)) {
						if (function.equals("SYMGET")) {
							this.addMacVar(macVar, i+1, "GLOBAL", null);
						} else {
							this.addMacVar(macVar, i+1, "MACRO", "SYMPUT");
						}
					}
				}
			} else if (command.equals("%LET")) {
				// The second token split on space, '=' and ';' is the name, so "%let n = 5;" and
				// "%let n=5;" both record N.
				macVar = this.getWord(source, 2, " =;");
				if (SASutils.isValidSASName(macVar)) {
					this.addMacVar(macVar, i+1, "MACRO", "%LET", true);
				}
			} else if (command.equals("%DO")) {
				macVar = this.getWord(source, 2, " =;");
				if (SASutils.isValidSASName(macVar)) {
					this.addMacVar(macVar, i+1, "MACRO", "%DO");
				}
			} else if (command.equals("PROC")) {
				// PROC SQL turns on INTO detection for following statements until the next PROC or
				// QUIT.
				if (this.getWord(source, 2, " ;").toUpperCase().equals("SQL")) {
					inSQL = true;
				} else {
					inSQL = false;
				}
			} else if (command.equals("QUIT")) {
				inSQL = false;
			}

			macVar = "";
			String lastMacVar = "";
			String midString = "";

			int intoFlag = -1;
			int addFlag = -1;

			if (inSQL) {
				if (intoFlag == -1) {
					// intoFlag becomes the index of the space after " INTO " (any case), or stays
					// -1; only ':' names after that position count as SQL-set targets.
					intoFlag = source.toUpperCase().indexOf(" INTO ");
					if (intoFlag > -1) {
						intoFlag += 5;
					}
				} else {
					// Already picked up an INTO when doing proc statement - now in middle of proc
					intoFlag = 0;
				}
			}

			// Run one position past the end so a trailing macro variable is flushed
			char lastChar = ' ';

			for (int j=0; j<source.length()+1; j++) {

				char chr = ' ';
				if (j < source.length()){
					chr = source.toUpperCase().charAt(j);
				}

				// midString collects the non-space characters since the last INTO target, and is
				// used below to spot ranges like ":A1 - :A5".
				if (chr != ' ') {
					midString += chr;
				}
				
				boolean semiColon = false;

				if (intoFlag > 0 & intoFlag < j & chr == ':') {
					semiColon = true;
				}

				// Quote state carries over between statements, since it is declared outside the
				// statement loop. Names are still collected inside double quotes but not inside
				// single quotes.
				if (!inDouble && chr=='\'' ) {
					if (inSingle) {
						inSingle = false;
					} else if (lastChar != '%') {
						inSingle = true;
					}
				}

				if (!inSingle) {

					if (chr=='"') {
						if (inDouble) {
							inDouble = false;
						} else if (lastChar != '%') {
							inDouble = true;
						}
					}

					// addFlag marks that a name may start after '&' or, past INTO, after ':'.
					if (chr == '&' | semiColon) {
						addFlag = j;
					}

					if (addFlag > -1) {

						// Make sure we are still in the macro
						if ((macVar.equals("") & (chr == '_' | Character.isLetter(chr))) | (!macVar.equals("") & (chr == '_' | Character.isLetterOrDigit(chr)))) {
							macVar += chr;
						} else {

							if (SASutils.isValidSASName(macVar)) {

								// Add macros found between last and this 
								if (!lastMacVar.equals("") && (midString.equals("-:"+macVar) || midString.equals("-:"+macVar+chr))) {

									String rootName = "";
									String numString = "";
									int k=0;
									for (; k<lastMacVar.length(); k++) {
										char mChar = lastMacVar.charAt(k);
										if (mChar != macVar.charAt(k)) {
											break;
										}
										if (Character.isDigit(mChar)) {
											numString += mChar;
										} else {
											rootName += numString+mChar;
											numString = "";
										}
									}
									
									int m1 = new Integer(numString+lastMacVar.substring(k));
									int m2 = new Integer(numString+macVar.substring(k));
									if (m1 >= 0 & m2 > m1+1) {
										for (k=m1+1; k<m2; k++) {
											Integer test = new Integer(k);
											this.addMacVar(rootName+(new Integer(k)).toString().trim(), i+1, "MACRO","PROC SQL");
										}
									}

								}

								// Names after INTO are tagged "PROC SQL" and count as set; others
								// get a null tag and become a "<USER>" read.
								if (intoFlag > -1 & intoFlag < j) {
									this.addMacVar(macVar, i+1, "MACRO","PROC SQL");
								} else {
									this.addMacVar(macVar, i+1, "MACRO",null);
								}

								// Only INTO targets become the base of a following range, and
								// midString restarts from the ending character.
								if (intoFlag > -1 & intoFlag < j) {
									lastMacVar = macVar;
									midString = chr != ' ' ? String.valueOf(chr) : "";
								} else {
									lastMacVar = "";
								}

							}

							macVar = "";

							// Check current character in case we have just started a macro
							if (chr == '&' | semiColon) {
								addFlag = j;
							} else {
								addFlag = -1;
							}

						}
					}

				}

				// Remember last character
				lastChar = chr;

			}
			
		}
		
	}
	
}
