package com.ixvodex.stubs;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Stands in for the remote application engine that runs the subprograms called in a session of
 * the application server (com.ixvodex.x3.comm.server). The server loads it by the class name of
 * its setting x3server.engine. The label of the subprogram (the text after the last ':') selects
 * the computation, on the values of the call's parameters:
 * <ul>
 * <li>SUM: the result is the sum of the numbers;</li>
 * <li>CONCAT: the result is the values joined;</li>
 * <li>UPPER: each string parameter is returned in upper case, the result is their number;</li>
 * <li>CHGLOGINWS, CHGLOGINSD (change of the context of the session: user, password, language...,
 * status): the status, and the result, are 1 when a user is given, else 0;</li>
 * <li>RECUPHDAT (web service, time stamp, status): the status, and the result, are 1 when a web
 * service is given, else 0;</li>
 * <li>FLUSHADX: the result is the number of parameters.</li>
 * </ul>
 * Any other label is refused (an error of the call). By hand:
 * <code>java -cp "target/classes:target/lib/*" com.ixvodex.stubs.CX3EngineStandIn AFILE:SUM 2 3</code>
 */
public class CX3EngineStandIn implements BiFunction<String, List<CStructParam>, CStructResu> {

	private static final ITracer TRACER = CTracerNull.getInstance();

	@Override
	public CStructResu apply(String aSpgmId, List<CStructParam> aParams) {
		String wLabel = aSpgmId.substring(aSpgmId.lastIndexOf(':') + 1).trim().toUpperCase();
		switch (wLabel) {
		case "SUM":
			BigDecimal wSum = BigDecimal.ZERO;
			for (CStructParam wParam : aParams) {
				wSum = wSum.add(new BigDecimal(wParam.getValue()));
			}
			return new CStructResu(TRACER, wSum);
		case "CONCAT":
			StringBuilder wSB = new StringBuilder();
			for (CStructParam wParam : aParams) {
				wSB.append(wParam.getValue());
			}
			return new CStructResu(TRACER, CStructResu.TYP_STR, wSB.toString());
		case "UPPER":
			for (int wI = 0; wI < aParams.size(); wI++) {
				CStructParam wParam = aParams.get(wI);
				CStructResu wResu = new CStructResu(TRACER, wParam.getResu().getResuTyp(),
						wParam.getValue().toUpperCase());
				aParams.set(wI, new CStructParam(TRACER, wParam.getParamNum(), wParam.getParamPoste(), wResu));
			}
			return new CStructResu(TRACER, aParams.size());
		case "CHGLOGINWS":
		case "CHGLOGINSD":
			return setStatus(aParams, aParams.size() - 1, aParams.get(0).getValue().isEmpty() ? 0 : 1);
		case "RECUPHDAT":
			return setStatus(aParams, 2, aParams.get(0).getValue().isEmpty() ? 0 : 1);
		case "FLUSHADX":
			return new CStructResu(TRACER, aParams.size());
		default:
			throw new IllegalArgumentException("Subprogram [" + aSpgmId + "] not found.");
		}
	}

	/**
	 * Sets the parameter aIdx to aStatus, which is also the result.
	 */
	private static CStructResu setStatus(List<CStructParam> aParams, int aIdx, int aStatus) {
		CStructParam wParam = aParams.get(aIdx);
		aParams.set(aIdx, new CStructParam(TRACER, wParam.getParamNum(), wParam.getParamPoste(),
				new CStructResu(TRACER, CStructResu.TYP_SHORT, aStatus)));
		return new CStructResu(TRACER, aStatus);
	}

	/**
	 * Runs the subprogram args[0] on the parameters args[1...] (numbers or strings) and prints the
	 * result and the parameters returned.
	 */
	public static void main(String[] args) {
		List<CStructParam> wParams = new ArrayList<CStructParam>();
		for (int wI = 1; wI < args.length; wI++) {
			Object wValue = args[wI].matches("-?[0-9.]+") ? new BigDecimal(args[wI]) : args[wI];
			wParams.add(new CStructParam(TRACER, wI, 1, new CStructResu(TRACER, wValue)));
		}
		System.out.println("result=" + new CX3EngineStandIn().apply(args[0], wParams).getValue());
		for (CStructParam wParam : wParams) {
			System.out.println("param " + wParam.getParamNum() + "=" + wParam.getValue());
		}
	}
}
