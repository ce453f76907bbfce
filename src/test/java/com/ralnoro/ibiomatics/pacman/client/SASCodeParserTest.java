/*
 * Checks SASCodeParser on short SAS snippets written inline. Each test parses a string with
 * parseSource and reads the parameter tables with getParameters, or reads the coded messages and
 * selection from the returned SourceInfo. The parameters helper reduces each parameter to "ID
 * resolution", so most asserts are one ordered list.
 */
package com.ralnoro.ibiomatics.pacman.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.pacman.server.SourceInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/** The parser's rules, on code the tests write: which macro variables become parameters, and how. */
public class SASCodeParserTest
{
	/**
	 * One parser serves every test in an instance. The macro test reads its no-argument
	 * getParameters after parsing, so it sees that test's own parse.
	 */
	private final SASCodeParser parser = new SASCodeParser();

	/** The parameters the code gives, as "ID resolution". */
	private List<String> parameters(String code)
	{
		List<String> found = new ArrayList<String>();
		for (Hashtable p : parser.getParameters(parser.parseSource("STRING", code)))
			found.add(p.get("id") + " " + p.get("resolution"));
		return found;
	}

	@Test
	public void eachUserMacroVariableIsATextParameterInTheOrderOfItsFirstUse()
	{
		// The parameter is named once, though &inds and &Inds differ only in case. IDs and labels
		// come out upper-case, and the second variable, minage, comes second.
		Hashtable[] parms = parser.getParameters(parser.parseSource("STRING", "data out; set &inds;\nwhere age > &minage and x=&Inds; run;"));
		assertEquals(2, parms.length);
		assertEquals("INDS", parms[0].get("id"));
		assertEquals("INDS", parms[0].get("label"));
		assertEquals("TEXT", parms[0].get("type"));
		assertEquals("<MAIN>", parms[0].get("level"));
		assertEquals("MINAGE", parms[1].get("id"));
	}

	@Test
	public void referencesInCommentsAndSingleQuotesAreNotParameters()
	{
		// Only &e survives. &a sits in a block comment, &b in a %* comment, &c in a * statement
		// comment and &d in single quotes. Double quotes still resolve.
		assertEquals(List.of("E INPUT"), parameters("/* &a */ %* &b;\n* &c;\ndata x; y='&d'; z=\"&e\"; run;"));
	}

	@Test
	public void aVariableTheCodeSetsIsInternalAndOneItOnlyReadsIsInput()
	{
		// t is set before it is read, so it is INTERNAL. u, g and r are only read, so they are
		// INPUT; %global alone does not make g internal. s is set from &r.
		assertEquals(List.of("T INTERNAL", "U INPUT", "G INPUT", "S INTERNAL", "R INPUT"),
				parameters("%let t = 1; %put &t &u;\n%global g; %put &g;\n%let s = &r;"));
	}

	@Test
	public void aLetBeforeTheProcessBodyMarkIsAnInputWithItsValue()
	{
		// The same %let that would be INTERNAL after the * PROCESSBODY; mark is INPUT when it
		// comes before the mark.
		assertEquals(List.of("A INPUT", "B INTERNAL"), parameters("%let a = 1;\n* PROCESSBODY;\n%let b = &a;"));
	}

	@Test
	public void macroParametersAreLocalAndArgumentsOfNestedCallsAreFound()
	{
		String code = "%macro m(p, k=2);\n  %inner(%sysfunc(cats(&p, &q)));\n%mend;\n%m(&r, k=&s);";
		// p and k are the macro's own parameters. q is read inside nested calls, and r and s are
		// the call's arguments.
		assertEquals(List.of("P INTERNAL", "K INTERNAL", "Q INPUT", "R INPUT", "S INPUT"), parameters(code));
		// The no-argument getParameters gives rows of strings. The first row is P, marked USER and
		// LOCAL.
		assertArrayEquals(new String[] {"P", "USER", "LOCAL"}, parser.getParameters()[0]);
	}

	@Test
	public void doubledAmpersandsNameEachVariableOnce()
	{
		// &&x&i names X and I, &&&y names Y, and the last &x is X again, so it is not added.
		assertEquals(List.of("X INPUT", "I INPUT", "Y INPUT"), parameters("%put &&x&i &&&y &x;"));
	}

	@Test
	public void automaticAndSqlVariablesAreNotParametersAndSqlIntoSetsOne()
	{
		// &sysdate and &sqlobs name no parameter. cnt is set by SELECT INTO, so it is INTERNAL,
		// and n is only read.
		assertEquals(List.of("CNT INTERNAL", "N INPUT"), parameters("proc sql; select count(*) into :cnt from t; quit;\n%put &sysdate &sqlobs &cnt &n;"));
		// The range :v1-:v3 sets all three variables, even though only v2 is read.
		assertEquals(List.of("V1 INTERNAL", "V2 INTERNAL", "V3 INTERNAL"), parameters("proc sql; select a into :v1-:v3 from t; quit;\n%put &v2;"));
	}

	@Test
	public void anOpenQuoteIsFlaggedAndSelectedAndHidesWhatFollows()
	{
		String code = "data x;\n y = 'open; z = &z; run;";
		SourceInfo info = parser.parseSource("STRING", code);
		CodedMessage[] msgs = info.getCodedMessages();
		assertEquals(1, msgs.length);
		assertEquals(1, msgs[0].getCode());
		assertEquals(3, msgs[0].getMessageType());
		// The selection runs from the unclosed quote to the end of the code. The quote hides &z,
		// so no macro variable is found.
		assertArrayEquals(new int[] {code.indexOf('\''), code.length()}, info.getFirstSelect());
		assertEquals(0, info.getUserMacroVarNames().length);
	}

	@Test
	public void anOpenCommentAndAnEndsasAreFlagged()
	{
		assertEquals(3, parser.parseSource("STRING", "data x; /* open\nrun;").getCodedMessages()[0].getCode());
		CodedMessage endsas = parser.parseSource("STRING", "data x; run;\nendsas;\n").getCodedMessages()[0];
		assertEquals(5, endsas.getCode());
		assertEquals(4, endsas.getMessageType());
		// Code with no problem gives null, not an empty array.
		assertNull(parser.parseSource("STRING", "data x; run;").getCodedMessages());
	}
}
