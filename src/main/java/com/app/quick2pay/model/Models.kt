/*
 * Plain data holders for wallet balances, service menus, affiliate catalogues, bank and payout
 * entities, operators and circles, and transaction report rows. Nearly every field is nullable, so
 * screens must guard them or string-template them, which prints null as text. The types carry no
 * behaviour beyond data-class equality and copying.
 */
package com.app.quick2pay.model

/**
 * Generic label and value pair; openSdkReceipt builds one per response key.
 */
data class BaseModel(val key: String, val value: String)

/**
 * Defaults of 0.0 let a balance exist with missing wallets; only mainWallet and aepsBalance enter
 * walletTotalBalanceBlock's total.
 */
data class WalletBalance(
    val mainWallet: Double = 0.0,
    val aepsBalance: Double = 0.0,
    val commissionWallet: Double = 0.0,
    val rewardWallet: Double = 0.0
)

/**
 * Recursive: subService holds children of the same shape, so a menu can nest to any depth;
 * isActive is a string, not a boolean.
 */
data class ServiceModel(
    val serviceName: String?,
    val serviceSlug: String?,
    val iconUrl: String?,
    val isActive: String?,
    val serviceRemark: String?,
    val subService: List<ServiceModel>?
)

/**
 * A department groups the categories that AffiliateFrag shows in its grid once that department is
 * picked in the side menu.
 */
data class AFDepartment(val id: String?, val label: String?, val categoryList: List<CategoryListItem>?)

/**
 * img is a bare file name; AffiliateFrag prefixes it with a fixed image host before loading.
 */
data class CategoryListItem(val id: String?, val label: String?, val img: String?)

data class ExtraService(val title: String?, val image: String?, val redirectUrl: String?)

data class AepsInitiate(
    val mobileNo: String?,
    val appId: String?,
    val appSecret: String?,
    val clientRefId: String?,
    val merchantCode: String?
)

data class BankAccount(val id: String?, val holderName: String?, val accountNumber: String?, val ifsc: String?, val bankName: String?)

data class FundBankModel(val id: String?, val name: String?, val account: String?, val ifsc: String?, val branch: String?)

data class TransferMode(val id: String?, val name: String?)

data class OperatorModel(val id: String?, val name: String?)

data class CircleModel(val id: String?, val name: String?)

data class Remitter(val mobile: String?, val name: String?)

/**
 * Unlike most models here, both fields are non-null.
 */
data class RemitterResponse(val status: String, val message: String)

data class Beneficiary(val id: String?, val name: String?, val account: String?, val ifsc: String?, val bankName: String?)

data class ProductModel(val id: String?, val name: String?, val imageUrl: String?, val videoUrl: String?, val shareContent: String?)

data class RechargeReportModel(
    val txnid: String?, val number: String?, val refno: String?, val product: String?, val status: String?,
    val createdAt: String?, val amount: String?, val description: String?, val providerId: String?, val providername: String?
)

data class ReportBBPSModel(
    val txnid: String?, val mobile: String?, val option1: String?, val option3: String?, val option4: String?,
    val product: String?, val status: String?, val createdAt: String?, val amount: String?, val description: String?,
    val providerId: String?, val providername: String?
)

data class ReportPayoutTxnModel(
    val txnid: String?, val apitxnid: String?, val number: String?, val refno: String?, val product: String?,
    val status: String?, val createdAt: String?, val amount: String?, val charge: String?, val balance: String?,
    val description: String?, val remark: String?, val providerId: String?, val option2: String?, val option4: String?
)

/**
 * fundbank nests the whole bank record rather than only its id.
 */
data class FundRequestReportModel(
    val id: String?, val fundbank: FundBankModel?, val refNo: String?, val paymode: String?, val status: String?,
    val createdAt: String?, val amount: String?, val remark: String?
)
