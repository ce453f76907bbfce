/* Copy a table into WORK */
%let intable = sashelp.class;
%let outname = class_copy;

data work.&outname;
  set &intable;
run;
