/*
 * Holds one vehicle registered to a member. It carries owner and contact fields, a chain of brand,
 * series, model-year and model ids with the model name, the plate, identification numbers, mileage
 * readings, and insurance and registration dates. Every method is a plain accessor with no checks
 * or derived values. UserCardInfo can carry one of these objects alongside its own userCarInfoId.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;
import java.util.Date;

/**
 * @描述
 *		用户车辆信息 表
 */
public class UserCarInfo implements Serializable {

	private static final long serialVersionUID = 8631333742501437660L;
	
	/**
	 * Primitive int, so it reads 0 until set and can never be null, unlike the Integer ids below.
	 */
	int recId;
	
	/**
	 * memberId and userId are independent strings, and neither setter touches the other.
	 */
	String memberId;
	
	String userId;
	
	/**
	 * 是否为默认车辆
	 * */
	Integer isDefaultCar=0;
	
	/**
	 * 车品牌ID
	 * */
	Integer myCarBrandId;
	/**
	 * 车系ID
	 * */
	Integer myCarSerialId;
	/**
	 * 车型年款ID
	 * */
	Integer myCarModelYearId;
	/**
	 * 车型ID
	 * */
	Integer myCarModelId;
	/**
	 * 车型名称
	 * */
	String myCarModelName;
	/**
	 * 车牌号
	 * */
	String myCarPlateNo;
	/**
	 * 车辆联系人姓名
	 * */
	String memberName;
	
	/**
	 * Contact phone paired with memberName, stored as given with no format check.
	 */
	String memberTelephone;
	
	
	/**
	 * 车品牌logo
	 * */
	String carLogo;
	/**
	 * 发动机号
	 * */
	String engineNumber;
	/**
	 * 车辆识别码
	 * */
	String vehicleIdNumber;
	/**
	 * 初次里程
	 * */
	Double firstMileage;
	/**
	 * 最近使用里程
	 * */
	Double lastMileage;
	/**
	 * 保险到期日
	 * */
	Date insuranceDate;
	/**
	 * 车辆注册日期
	 * */
	Date registerDate;
	/**
	 * 车辆颜色
	 * */
	String carColor;
	/**
	 * 备注信息
	 * */
	String memoInfo;
	
	

	
	
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getMemberTelephone() {
		return memberTelephone;
	}
	public void setMemberTelephone(String memberTelephone) {
		this.memberTelephone = memberTelephone;
	}
	public int getRecId() {
		return recId;
	}
	public void setRecId(int recId) {
		this.recId = recId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Integer getIsDefaultCar() {
		return isDefaultCar;
	}
	public void setIsDefaultCar(Integer isDefaultCar) {
		this.isDefaultCar = isDefaultCar;
	}
	public Integer getMyCarBrandId() {
		return myCarBrandId;
	}
	public void setMyCarBrandId(Integer myCarBrandId) {
		this.myCarBrandId = myCarBrandId;
	}
	public Integer getMyCarSerialId() {
		return myCarSerialId;
	}
	public void setMyCarSerialId(Integer myCarSerialId) {
		this.myCarSerialId = myCarSerialId;
	}
	public Integer getMyCarModelYearId() {
		return myCarModelYearId;
	}
	public void setMyCarModelYearId(Integer myCarModelYearId) {
		this.myCarModelYearId = myCarModelYearId;
	}
	public Integer getMyCarModelId() {
		return myCarModelId;
	}
	public void setMyCarModelId(Integer myCarModelId) {
		this.myCarModelId = myCarModelId;
	}
	public String getMyCarModelName() {
		return myCarModelName;
	}
	public void setMyCarModelName(String myCarModelName) {
		this.myCarModelName = myCarModelName;
	}
	/**
	 * Plate stored exactly as given; nothing in this class adds the default prefix held in
	 * StoreInfoExt.
	 */
	public String getMyCarPlateNo() {
		return myCarPlateNo;
	}
	public void setMyCarPlateNo(String myCarPlateNo) {
		this.myCarPlateNo = myCarPlateNo;
	}
	public String getCarLogo() {
		return carLogo;
	}
	public void setCarLogo(String carLogo) {
		this.carLogo = carLogo;
	}
	public String getEngineNumber() {
		return engineNumber;
	}
	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}
	public String getVehicleIdNumber() {
		return vehicleIdNumber;
	}
	public void setVehicleIdNumber(String vehicleIdNumber) {
		this.vehicleIdNumber = vehicleIdNumber;
	}
	/**
	 * Mileage values are nullable Doubles, and this class keeps no ordering between the first and
	 * last readings.
	 */
	public Double getFirstMileage() {
		return firstMileage;
	}
	public void setFirstMileage(Double firstMileage) {
		this.firstMileage = firstMileage;
	}
	public Double getLastMileage() {
		return lastMileage;
	}
	public void setLastMileage(Double lastMileage) {
		this.lastMileage = lastMileage;
	}
	/**
	 * The Date returned is the stored object itself, so changing it changes this record;
	 * setInsuranceDate likewise keeps the caller's reference.
	 */
	public Date getInsuranceDate() {
		return insuranceDate;
	}
	public void setInsuranceDate(Date insuranceDate) {
		this.insuranceDate = insuranceDate;
	}
	public Date getRegisterDate() {
		return registerDate;
	}
	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getMemoInfo() {
		return memoInfo;
	}
	public void setMemoInfo(String memoInfo) {
		this.memoInfo = memoInfo;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

		
}
