package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;

import java.io.Serializable;

/**
 *  Adapter class for code parsers - by default support no parsing capabilities so use this
 *  as a base class and override the methods of interest.
 */
public abstract class CodeParserAdapter implements
    CodeParserInterface, Serializable {
    /**
     *  Whether statements are supported
     *
     * @return false
     */
    public boolean supportsStatements() {
        // The defaults describe a parser that does not support statements, so callers should check
        // this before asking for statements.
        return false;
    }

    /**
     *  Sets the source from a file
     * @param sName input type
     * @param sPath file name
     * @param iFormat break point
     * @return null
     */
    public CodedMessageReturnValue setSource(String sName, String sPath,
                                             int iFormat) {
        // A null return, not a coded message, means no source was set. Subclasses that parse must
        // override this.
        return null;
    }

    /**
     *  Sets the source from an array of lines
     * @param sFile source lines
     * @param iFormat break point
     * @return null
     */
    public CodedMessageReturnValue setSource(String[] sFile, int iFormat) {
        // This overload also returns null by default. Overriding one overload does not override
        // the other.
        return null;
    }

    /**
     *  Gets the source as a single string
     * @param bHard include line breaks
     * @return null
     */
    public String getSourceString(boolean bHard) {
        return null;
    }

    /**
     *  Gets the source as an array of lines
     * @return null
     */
    public String[] getSourceArray() {
        return null;
    }

    /**
     *  Writes the source to a file
     * @param fileName file name
     * @param replace replace an existing file
     * @return false
     */
    public boolean writeSource(String fileName, boolean replace) {
        // Nothing is written, and false tells callers that no file was produced.
        return false;
    }

    /**
     *  Gets the parsed statements
     * @param bHard use break points
     * @return null
     */
    public String[][] getStatements(boolean bHard) {
        return null;
    }

    /**
     *  Writes the statements to a file
     * @param fileName file name
     * @param replace replace an existing file
     * @param incLineNos include line numbers
     * @return false
     */
    public boolean writeStatements(String fileName, boolean replace,
                                   boolean incLineNos) {
        return false;
    }

    /**
     *  Gets the context of a statement
     * @param str statement id
     * @return null
     */
    public String getStatementContext(String str) {
        return null;
    }

    /**
     *  Gets the parameter headers
     * @return a single "NAME" header
     */
    public String[] getParameterHeaders() {
        // A new array is built on every call, so a caller may change the returned array without
        // affecting later calls.
        String[] ret = {
            "NAME"
        };
        return ret;
    }

    /**
     * Gets the parameters
     * @return null
     */
    public String[][] getParameters() {
        // Callers must expect null for the parameters, not an empty array.
        return null;
    }

    /**
     * Gets the statements that use a parameter
     * @param s parameter
     * @return null
     */
    public String[][] getParameterStatements(String s) {
        return null;
    }

    /**
     * Gets the hanging entries
     * @return null
     */
    public String[] getHanging() {
        // Null here means no hanging entries are reported, since there is no parsing support.
        return null;
    }
}
