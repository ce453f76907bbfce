/* A first program: list a small table */
data work.hello;
  do i = 1 to 3;
    message = "Hello";
    output;
  end;
run;

proc print data=work.hello;
run;
