/* Summary of a numeric variable, with parameters */
%let title = Class report;
%let minage = 12;
%let showall = Y;

title "&title";
proc means data=sashelp.class(where=(age >= &minage)) n mean max;
  var height weight;
run;
