/* A first program: a greeting in the log */
%let who = World;
%put Hello, &who!;
