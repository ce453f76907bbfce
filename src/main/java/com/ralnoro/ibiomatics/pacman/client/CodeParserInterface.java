package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;

/**
 *  Operations offered by a code parser.
 */
public interface CodeParserInterface {
    /**
     *  Whether statements are supported
     */
    public boolean supportsStatements();

    /**
     * Sets the source from a file
     */
    public CodedMessageReturnValue setSource(String sName, String sPath,
                                             int iFormat);

    /**
     * Sets the source from an array of lines
     */
    public CodedMessageReturnValue setSource(String[] sFile, int iFormat);

    /**
     * Gets the source as a single string
     */
    public String getSourceString(boolean bSoftBreak);

    /**
     * Gets the source as an array of lines
     */
    public String[] getSourceArray();

    /**
     * Writes the source to a file
     */
    public boolean writeSource(String fileName, boolean replace);

    /**
     * Gets the parsed statements
     */
    public String[][] getStatements(boolean bSoftBreak);

    /**
     * Writes the statements to a file
     */
    public boolean writeStatements(String fileName, boolean replace,
                                   boolean bLineNumbers);

    /**
     * Gets the context of a statement
     */
    public String getStatementContext(String str);

    /**
     * Gets the parameter headers
     */
    public String[] getParameterHeaders();

    /**
     * Gets the parameters
     */
    public String[][] getParameters();

    /**
     * Gets the statements that use a parameter
     */
    public String[][] getParameterStatements(String str);

    /**
     * Gets the hanging entries
     */
    public String[] getHanging();
}
